/*
 * Signs a user in in two steps: signIn opens the system account chooser, the host activity
 * forwards the result to onActivityResult, and the chosen address is then sent to the user-data
 * endpoint. Only a reply without an error code stores the address and the returned account data in
 * the account store and reports success; each failure goes to onLoginFailed. silentSignIn repeats
 * the server step for a stored address. checkPurchase sends purchases the same way and keeps a
 * pending-sync flag set until the server accepts them.
 */
package vn.talrolor.mydownloader.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import vn.talrolor.mydownloader.network.ApiConfig;
import vn.talrolor.mydownloader.network.RequestListener;
import vn.talrolor.mydownloader.network.RequestStateListener;
import vn.talrolor.mydownloader.network.SecureRequest;
import vn.talrolor.mydownloader.network.StringRequest;
import vn.talrolor.mydownloader.network.UrlBuilder;

/**
 * Signs in with an account picked in the system's account chooser and keeps the account's data,
 * loaded from the server, in the account store.
 */
public class LoginManager {
    /**
     * Tags the chooser request so that onActivityResult can ignore results meant for the
     * activity's other requests.
     */
    private static final int SIGN_IN_REQUEST = 9001;

    private final Activity activity;
    private final BillingManager accountStore;
    private final LoginCallback callback;
    /**
     * True from the start of a sign-in until the server replies or the chooser fails;
     * checkPurchase leaves it alone.
     */
    private boolean signingIn;

    public LoginManager(Activity activity, BillingManager accountStore, LoginCallback callback) {
        this.activity = activity;
        this.accountStore = accountStore;
        this.callback = callback;
    }

    public void signIn() {
        signingIn = true;
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(
                null, null, new String[]{"com.google"}, null, null, null, null), SIGN_IN_REQUEST);
    }

    /** Reloads the data of the account signed in before, if any. */
    public void silentSignIn() {
        if (accountStore.isLoggedIn()) {
            signingIn = true;
            loadUserData(accountStore.getEmail());
        } else {
            // With no stored address, the callback fires at once, before this method returns.
            callback.onSignedOut();
        }
    }

    public boolean isSigningIn() {
        return signingIn;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SIGN_IN_REQUEST) return;
        // A cancelled chooser, a missing intent and an intent without an account name all count as
        // a failed login.
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
            loadUserData(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        } else {
            signingIn = false;
            callback.onLoginFailed();
        }
    }

    /** The account becomes the signed-in one once the server answers its data. */
    private void loadUserData(final String email) {
        send(email, new SecureRequest(ApiConfig.userDataUrl).addParam("action", "data"), new RequestListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                signingIn = false;
                if (keep(response)) {
                    // The address is stored only after keep has saved the reply's data, so
                    // isLoggedIn turns true only for an account the server accepted.
                    accountStore.setEmail(email);
                    callback.onUserDataLoaded();
                    callback.onSignedIn();
                } else {
                    callback.onLoginFailed();
                }
            }

            @Override
            public void onError() {
                signingIn = false;
                callback.onLoginFailed();
            }
        });
    }

    /** Sends the purchases, a JSON array, to the server, which answers the account's new status. */
    public void checkPurchase(String json, final RequestStateListener listener) {
        // Set before sending and cleared only on an accepted reply, so a failed or lost request
        // leaves the sync marked as pending.
        accountStore.setSyncPending(true);
        send(accountStore.getEmail(), new SecureRequest(ApiConfig.userDataUrl).addParam("action", "purchase")
                .addParam("purchases", UrlBuilder.urlEncode(json)), new RequestListener() {
            @Override
            public void onStart() {
                listener.onStarted();
            }

            @Override
            public void onSuccess(String response) {
                if (keep(response)) {
                    accountStore.setSyncPending(false);
                    listener.onSucceeded();
                } else {
                    listener.onFailed();
                }
            }

            @Override
            public void onError() {
                listener.onFailed();
            }
        });
    }

    private void send(String email, SecureRequest request, RequestListener listener) {
        // String.valueOf sends the text null when no address is stored, instead of throwing.
        request.addParam("email", String.valueOf(email));
        StringRequest.create(request, "userData", listener).setLongTimeout().execute();
    }

    /** Keeps the account data of a successful reply; false for an error reply. */
    private boolean keep(String response) {
        try {
            JSONObject data = new JSONObject(response);
            // optInt gives 0 when errorcode is missing, so a reply without it counts as success.
            // Example: a reply with errorcode 3 is refused, while one holding only vip 2 is
            // stored. A reply that is not a JSON object ends in the catch below.
            if (data.optInt("errorcode") != 0) return false;
            accountStore.setUserData(data);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public interface LoginCallback {
        void onUserDataLoaded();

        void onLoginFailed();

        void onSignedIn();

        void onSignedOut();
    }
}
