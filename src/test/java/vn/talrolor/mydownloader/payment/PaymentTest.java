/*
 * Robolectric tests for PaymentActivity, opened through the premium menu entry. Each test starts
 * the account server helper, binds InAppBillingService and clears its owned purchases. own puts a
 * signed purchase into the store, and openStore builds a new IabHelper from the matching public
 * key, asks the screen to query the store and waits for the content panel. The tests then check
 * the user type label, expiry title, button states and the VIP status kept by the account store: 2
 * for a renewing one-month plan, 3 for a non-renewing three-month plan, 1 for lifetime. signIn
 * comes before openStore where a status sync is expected, and own before the query that should see
 * the purchase.
 */
package vn.talrolor.mydownloader.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acr.browser.lightning.app.BrowserApp;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import server.AppServer;
import vn.talrolor.mydownloader.AccountsTest;
import vn.talrolor.mydownloader.DownloadsTest;
import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.VideoManagerActivity;
import vn.talrolor.mydownloader.utils.payment.IabHelper;

/**
 * The premium screen as the app opens it. Its store part runs behind the key: these tests give
 * the helper a key of their own and sign the store's purchases with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String ONE_MONTH = "vn.talrolor.mydownloader.subscription_1month";
    private static final String THREE_MONTHS = "vn.talrolor.mydownloader.subscription_3month";
    private static final String LIFETIME = "vn.talrolor.mydownloader.lifetime";
    /**
     * One RSA pair is generated lazily and kept in a static field, so later tests in the class
     * reuse it; purchasesSignedWithAnotherKeyDoNotCount replaces it only for the duration of one
     * call.
     */
    private static KeyPair storeKeys;

    private BrowserApp app;
    private AppServer server;
    private InAppBillingService store;
    private PaymentActivity screen;

    @Before
    public void open() throws Exception {
        app = (BrowserApp) RuntimeEnvironment.getApplication();
        server = AccountsTest.startServer(app);
        store = InAppBillingService.bind(app);
        // Owned purchases are cleared here and again in close, so one test's purchases do not
        // reach the next through the bound store.
        store.owned.clear();
        if (storeKeys == null) storeKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();

        VideoManagerActivity launcher = Robolectric.buildActivity(VideoManagerActivity.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.menu_premium);
        screen = Robolectric.buildActivity(PaymentActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Draining the looper lets the screen finish its startup work before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        store.owned.clear();
        AccountsTest.stopServer(server);
    }

    private void signIn(String email) throws InterruptedException {
        screen.loginButton.performClick();
        // The login button starts the account chooser for a result; the test answers it with the
        // given account name.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        // Sign-in finishes in the background, so the helper waits until it is no longer signing
        // in.
        DownloadsTest.waitUntil(() -> !screen.signInHelper.isSigningIn());
    }

    /** The store holds a purchase signed with the test's key. */
    private void own(String sku, long purchaseTime, boolean autoRenewing) throws Exception {
        // autoRenewing decides between a subscribed and a cancelled plan in the tests below;
        // purchaseState is always 0.
        String json = "{\"productId\":\"" + sku + "\",\"purchaseTime\":" + purchaseTime
                + ",\"purchaseState\":0,\"autoRenewing\":" + autoRenewing + "}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(storeKeys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        // Each SKU maps to a pair of the purchase JSON and a Base64 signature over the exact UTF-8
        // bytes of that JSON, so changing the JSON after signing would fail the check.
        store.owned.put(sku, new String[]{json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)});
    }

    /** Builds the helper with the test's key and queries the store, as a purchases broadcast does. */
    private void openStore() throws InterruptedException {
        // getEncoded gives the X.509 form of the public key, which is passed as a Base64 string
        // without line breaks.
        screen.billingHelper = new IabHelper(screen, Base64.encodeToString(storeKeys.getPublic().getEncoded(), Base64.NO_WRAP));
        screen.billingHelper.prepare();
        screen.onBroadcast();
        // The wait ends when the content panel is visible, that is, after the store query has been
        // handled.
        DownloadsTest.waitUntil(() -> screen.paymentLoadSuccess.getVisibility() == View.VISIBLE);
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void withoutTheOriginalCertificateTheFailurePanelShowsAndSignInWorks() throws Exception {
        // The store has not been opened with the test's key here, so the failure panel is
        // expected, while sign-in still works.
        assertTrue(screen.paymentLoadFailed.isShown());
        assertTrue(screen.loginButton.isShown());
        assertEquals("Free", text(screen.userTypeTextView));

        signIn("me@example.com");
        assertFalse(screen.loginButton.isShown());
        assertTrue(screen.usernameTextView.isShown() && screen.userTypeTextView.isShown());
        assertEquals("me@example.com", text(screen.usernameTextView));
        assertEquals("me@example.com", screen.accountStore.getEmail());
    }

    @Test
    public void aFailedLoadLeavesTheUserSignedOut() throws Exception {
        // Stopping the server makes the sign-in load fail, which must leave the login layout
        // visible and no account logged in.
        server.stop();
        signIn("me@example.com");
        assertEquals(View.VISIBLE, screen.loginLayout.getVisibility());
        assertFalse(screen.accountStore.isLoggedIn());
    }

    @Test
    public void storeListsPricesAndOwnedPurchasesSyncTheStatus() throws Exception {
        signIn("me@example.com");
        own(ONE_MONTH, System.currentTimeMillis(), true);
        openStore();

        assertEquals("$1.99", text(screen.oneMonthSubscriptionCostTextView));
        assertEquals("$19.99", text(screen.lifeTimeCostTextView));
        // The status sync runs in the background; a renewing one-month purchase is expected to
        // give status 2, which is also written to the "account" preferences under "vip".
        DownloadsTest.waitUntil(() -> screen.accountStore.getVipStatus() == 2);
        assertEquals("Premium", text(screen.userTypeTextView));
        assertEquals("Renews on", text(screen.expiryDateTitle));
        assertFalse(screen.oneMonthSubscriptionButton.isEnabled());
        assertEquals("Subscribed", text(screen.oneMonthSubscriptionButton));
        // Only the owned plan is locked; the three-month plan stays available.
        assertTrue(screen.threeMonthSubscriptionButton.isEnabled());
        assertTrue(app.getSharedPreferences("account", 0).getInt("vip", 0) == 2);
    }

    @Test
    public void purchasesSignedWithAnotherKeyDoNotCount() throws Exception {
        own(LIFETIME, System.currentTimeMillis(), false);
        KeyPair other = storeKeys;
        // The helper gets a new pair's public key while the purchase was signed with the old
        // private key; the finally block restores the shared pair for the other tests.
        storeKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        try {
            openStore();
        } finally {
            storeKeys = other;
        }
        assertEquals("Free", text(screen.userTypeTextView));
        assertTrue(screen.lifeTimeItemButton.isEnabled());
    }

    @Test
    public void refreshShowsDiamondAndCanceledSubscriptions() throws Exception {
        signIn("me@example.com");
        // A three-month purchase that does not renew gives status 3, shown as expiring with a
        // resubscribe button.
        own(THREE_MONTHS, System.currentTimeMillis(), false);
        openStore();
        DownloadsTest.waitUntil(() -> screen.accountStore.getVipStatus() == 3);
        assertEquals("Expires on", text(screen.expiryDateTitle));
        assertEquals("Resubscribe", text(screen.threeMonthSubscriptionButton));

        own(LIFETIME, System.currentTimeMillis(), false);
        // A second broadcast queries the store again; the added lifetime purchase then gives
        // status 1 and disables all three purchase buttons.
        screen.onBroadcast();
        DownloadsTest.waitUntil(() -> screen.accountStore.getVipStatus() == 1);
        assertEquals("Diamond", text(screen.userTypeTextView));
        assertFalse(screen.oneMonthSubscriptionButton.isEnabled());
        assertFalse(screen.threeMonthSubscriptionButton.isEnabled());
        assertFalse(screen.lifeTimeItemButton.isEnabled());
    }

    @Test
    public void anUnpaidPurchaseReturnsToTheContentPanel() throws Exception {
        openStore();
        // The store holds no lifetime purchase when the button is clicked; the screen must return
        // to the content panel, leave the user free and close its progress dialog.
        screen.onClick(screen.lifeTimeItemButton);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.paymentLoadSuccess.getVisibility());
        assertEquals("Free", text(screen.userTypeTextView));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void aPaidPurchaseSyncsAndSubscribersUpgradeToAnotherPlanOnly() throws Exception {
        signIn("me@example.com");
        own(ONE_MONTH, System.currentTimeMillis(), true);
        openStore();
        DownloadsTest.waitUntil(() -> screen.accountStore.getVipStatus() == 2);

        // a subscriber's click on the plan it has launches nothing
        ShadowDialog.reset();
        // The dialog record was reset just before, so a null latest dialog shows the click opened
        // none.
        screen.onClick(screen.oneMonthSubscriptionButton);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The three-month purchase is placed in the store before the click, so the flow started by
        // the click finds it owned.
        own(THREE_MONTHS, System.currentTimeMillis(), true);
        screen.onClick(screen.threeMonthSubscriptionButton);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // 80 days = 80 × 86,400,000 ms = 6,912,000,000 ms, more than an int can hold, hence the
        // long literal; a synced three-month expiry must lie beyond it.
        long threeMonths = System.currentTimeMillis() + 80L * 24 * 60 * 60 * 1000;
        DownloadsTest.waitUntil(() -> screen.accountStore.getExpireTime() > threeMonths);
    }

    @Test
    public void aFailedSyncShowsItsMessage() throws Exception {
        // No account is signed in here, and syncing the purchase is expected to end in the error
        // message checked below instead of a status change.
        openStore();
        own(ONE_MONTH, System.currentTimeMillis(), true);
        screen.onClick(screen.oneMonthSubscriptionButton);
        // ProgressDialog is itself an AlertDialog, so the second condition is needed to wait past
        // the progress dialog for the message.
        DownloadsTest.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Your purchase could not be confirmed. Try again later.",
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
