/*
 * Shows the user's account and premium status and lets them buy a one-month subscription, a
 * three-month subscription or a one-time lifetime item through in-app billing. onCreate builds an
 * IabHelper from a decrypted value. Once setup succeeds, it registers for purchase-update
 * broadcasts and queries the inventory, and the query result stores SKU details and owned
 * purchases before refreshing the screen. Purchases from a query or a finished purchase flow are
 * joined into one bracketed string and passed to LoginManager.checkPurchase, whose success calls
 * refreshUi. A null billingHelper is the shared signal that billing is unavailable or disposed.
 */
package vn.talrolor.mydownloader.payment;

import acr.browser.lightning.app.BrowserApp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.SignInButton;

import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.talrolor.mydownloader.CrashReporter;
import vn.talrolor.mydownloader.R;
import vn.talrolor.mydownloader.login.BillingManager;
import vn.talrolor.mydownloader.login.LoginManager;
import vn.talrolor.mydownloader.network.RequestStateListener;
import vn.talrolor.mydownloader.security.PasswordCipher;
import vn.talrolor.mydownloader.utils.payment.IabBroadcastReceiver;
import vn.talrolor.mydownloader.utils.payment.IabHelper;
import vn.talrolor.mydownloader.utils.payment.IabResult;
import vn.talrolor.mydownloader.utils.payment.Inventory;
import vn.talrolor.mydownloader.utils.payment.Purchase;
import vn.talrolor.mydownloader.utils.payment.SkuDetails;

/**
 * Acts as its own click listener, its own LoginManager callback, and the broadcast listener that
 * re-runs the inventory query.
 */
public class PaymentActivity extends AppCompatActivity implements
        View.OnClickListener,
        LoginManager.LoginCallback,
        IabBroadcastReceiver.Listener {

    /**
     * Filled by ButterKnife.bind in onCreate through the generated binder. The fields therefore
     * need package visibility, and they are null until setContentView and bind have run.
     */
    @Bind(R.id.payment_user_email_layout)
    View userEmailLayout;

    @Bind(R.id.payment_user_name)
    TextView usernameTextView;

    @Bind(R.id.payment_login_layout)
    View loginLayout;

    @Bind(R.id.payment_login_button)
    SignInButton loginButton;

    @Bind(R.id.payment_user_type)
    TextView userTypeTextView;

    @Bind(R.id.payment_user_free_suggest)
    View userFreeSuggestionLayout;

    @Bind(R.id.payment_user_expiry_date_layout)
    View expiryDateLayout;

    @Bind(R.id.payment_user_expiry_date)
    TextView expiryDateTextView;

    @Bind(R.id.payment_user_expiry_date_title)
    TextView expiryDateTitle;

    @Bind(R.id.payment_subscription_1month_cost)
    TextView oneMonthSubscriptionCostTextView;

    @Bind(R.id.payment_subscription_3month_cost)
    TextView threeMonthSubscriptionCostTextView;

    @Bind(R.id.payment_lifetime_cost)
    TextView lifeTimeCostTextView;

    @Bind(R.id.payment_subscription_1month_button)
    Button oneMonthSubscriptionButton;

    @Bind(R.id.payment_subscription_3month_button)
    Button threeMonthSubscriptionButton;

    @Bind(R.id.payment_lifetime_button)
    Button lifeTimeItemButton;

    /**
     * Only one of these is visible at a time: loading while billing is being set up, content after
     * a successful query or a purchase outcome, and failed when setup or a query fails.
     */
    @Bind(R.id.content_loading)
    View paymentLoading;

    @Bind(R.id.content_layout)
    View paymentLoadSuccess;

    @Bind(R.id.content_fail)
    View paymentLoadFailed;

    @Bind(R.id.payment_lifetime_remove)
    Button removeLifetimeItem;

    //Buy

    IabHelper billingHelper;

    /**
     * These SKU ids are passed to every inventory query. They are built in onCreate before setup
     * starts, so the setup callback and onBroadcast can rely on them.
     */
    ArrayList<String> subscriptionSkus;

    ArrayList<String> lifetimeSkus;

    /**
     * Store listing details, set by each inventory query and null until the first one completes.
     * onClick reads their SKU and updatePrices reads their price.
     */
    SkuDetails oneMonthSkuDetails;
    SkuDetails threeMonthSkuDetails;
    SkuDetails lifeTimeSkuDetails;

    /**
     * Owned purchases. They are assigned only when a query finds the SKU and are never cleared, so
     * a purchase found earlier stays here when a later query lacks it.
     */
    private Purchase oneMonthPurchase;
    private Purchase threeMonthPurchase;
    private Purchase lifeTimePurchase;

    /**
     * True when the latest inventory query found at least one of the three purchases. refreshUi
     * then sets the button states from the Purchase fields instead of from VIP status alone.
     */
    private boolean hasPurchases = false;

    LoginManager signInHelper;
    BillingManager accountStore;


    IabBroadcastReceiver broadcastReceiver;
    /**
     * Set when a query finds purchases while sign-in is still in progress, so that onSignedIn
     * syncs them instead of the inventory listener.
     */
    private boolean purchasesRestored = false;

    /**
     * Original JSON of each purchase found by the latest query, in one-month, three-month,
     * lifetime order. It stays null until the first query completes.
     */
    private ArrayList<String> purchaseDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrashReporter.trace(this);

        // Injection runs before the LoginManager below is built, because accountStore is handed to
        // it.
        BrowserApp
                .getApplicationComponent()
                .inject(this);
        CrashReporter.trace(this);
        // setContentView must come before ButterKnife.bind, which looks up the views in this
        // layout.
        setContentView(R.layout.activity_payment);
        // butterknife
        ButterKnife.bind(this);
        signInHelper = new LoginManager(this, accountStore, this);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.payment_activity_title);

        try {
            // The loading view is shown before billing starts. A GeneralSecurityException from
            // decryption leaves billingHelper null and switches to the failed view.
            paymentLoading.setVisibility(View.VISIBLE);
            paymentLoadFailed.setVisibility(View.GONE);
            paymentLoadSuccess.setVisibility(View.GONE);

            // The IabHelper is built from whatever decryptWithSignature returns for this context
            // and the fixed string.
            billingHelper = new IabHelper(PaymentActivity.this, PasswordCipher
                    .decryptWithSignature(
                            this,
                            "205f7662fecd4ff6be11260106da848441d8b3901efcb5817ced5d5855fa3f13732f3abf95e033e785fea977b5b6db7a1a696cab83dde433f3f6c6fc6f5c901fd83cd3d69d37a9df0f1b9d5e5f60678327beec7a9a30a5a3c1a0cb16ee91ff83e1cc906d113e0d24a0c37adafaba6b13d37750722487c297e1cd0721aec5f1cf9c29197ec0171791a5d9bd7fab459dc88a159f337430534f9ec2656467a23536b1f9082cb23fa96d4ee227271a508c090bbaf5f21a5c8248dc68bb91b08cdab6fb5abe6655754544c103797ff4a6d7292c1f3dae4b0ca4643089f0dc716edbdeb299cf9ed321f08394691c80b6e060e4842fddbbd90a0eca8dc33e8ca5e0afcedcbf41f28e944d40621d7675543f2a59fac4b667d4dfdd91174746c886cab549f6548757299a0170350170a9356f8cfee691b217af080c5f412843d45735abcc18823449450ecb8de9567230c73bccf1c3c3bbd43868327db9f9c09ab18816103dec5117239ae0cfe22d41af83714b71cb0364c049dd3577cfdf4efa6762e0fa2cbb697aa32262fa6e3d629323642f97"
                    ));
        } catch (GeneralSecurityException e) {
            showLoadFailedView();
            e.printStackTrace();
        }

        subscriptionSkus = new ArrayList<>();
        subscriptionSkus.add("vn.talrolor.mydownloader.subscription_1month");
        subscriptionSkus.add("vn.talrolor.mydownloader.subscription_3month");

        lifetimeSkus = new ArrayList<>();
        lifetimeSkus.add("vn.talrolor.mydownloader.lifetime");

        // Without the key there is no store to set up; the account part still runs.
        if (billingHelper == null) return;
        billingHelper.prepare();
        // Setup is asynchronous, so everything after it, from registering the receiver to querying
        // the inventory, happens inside this callback.
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                CrashReporter.log("XMOB Payment");
                // A failed setup shows the failed view and returns here, so no receiver is
                // registered and no query runs.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    logError("Problem setting up in-app billing: " + result);
                    showLoadFailedView();
                    return;
                }

                // onDestroy may have disposed of billingHelper and set it to null while setup was
                // running, so this check stops any use of a released helper.
                if (billingHelper == null) {
                    showLoadFailedView();
                    return;
                }

                // Register for broadcast messages about updated purchases.
                broadcastReceiver = new IabBroadcastReceiver(PaymentActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The receiver is registered only after setup succeeds, which is why onDestroy
                // checks it for null before unregistering.
                registerReceiver(broadcastReceiver, broadcastFilter);

                try {
                    // Starts the asynchronous query, whose outcome arrives in inventoryListener.
                    // IabAsyncInProgressException means another billing operation is already
                    // running.
                    billingHelper.queryInventory(lifetimeSkus, subscriptionSkus, inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    showLoadFailedView();
                    showErrorDialog(getString(R.string.unknown_error));
                }
            }
        });

    }

    /**
     * Also used by resetToContent after a failed or unlaunchable purchase.
     */
    final void showContentView() {
        paymentLoading.setVisibility(View.GONE);
        paymentLoadFailed.setVisibility(View.GONE);
        paymentLoadSuccess.setVisibility(View.VISIBLE);
    }

    final void showLoadFailedView() {
        paymentLoading.setVisibility(View.GONE);
        paymentLoadSuccess.setVisibility(View.GONE);
        paymentLoadFailed.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the account, status and button section from accountStore and the Purchase fields,
     * without touching any price text. VIP status 1, 2 and 3 are handled as labelled below, and
     * any other value counts as a free user.
     */
    final void refreshUi() {

        if (accountStore.isLoggedIn()) {
            loginLayout.setVisibility(View.GONE);
            loginButton.setOnClickListener(null);

            userEmailLayout.setVisibility(View.VISIBLE);
            usernameTextView.setText(accountStore.getEmail());
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(this);

            userEmailLayout.setVisibility(View.GONE);
            usernameTextView.setText("");
        }

        // update vip status
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        Date d = new Date();
        d.setTime(accountStore.getExpireTime());
        switch (accountStore.getVipStatus()) {
            case 1:
                // diamond
                userTypeTextView.setText(R.string.payment_user_diamond);
                expiryDateLayout.setVisibility(View.GONE);
                userFreeSuggestionLayout.setVisibility(View.GONE);
                break;
            case 2:
                // subscription
                userTypeTextView.setText(R.string.payment_user_premium);
                expiryDateTitle.setText(R.string.payment_user_renew_date);
                // expire date
                expiryDateLayout.setVisibility(View.VISIBLE);
                expiryDateTextView.setText(sdf.format(d));
                userFreeSuggestionLayout.setVisibility(View.GONE);
                break;
            case 3:
                // canceled subscription
                userTypeTextView.setText(R.string.payment_user_premium);
                // expire date
                expiryDateLayout.setVisibility(View.VISIBLE);
                expiryDateTitle.setText(R.string.payment_user_expiry_date);
                expiryDateTextView.setText(sdf.format(d));
                userFreeSuggestionLayout.setVisibility(View.GONE);
                break;
            default:
                userTypeTextView.setText(R.string.payment_user_free);
                expiryDateLayout.setVisibility(View.GONE);
                userFreeSuggestionLayout.setVisibility(View.VISIBLE);
                break;
        }

        // With store purchases, each subscription button follows its own Purchase. An active one
        // is disabled and marked subscribed, an inactive one offers resubscribe, and a missing one
        // offers subscribe.
        if (hasPurchases) {

            if (oneMonthPurchase != null) {
                if (oneMonthPurchase.isActive()) {
                    oneMonthSubscriptionButton.setEnabled(false);
                    oneMonthSubscriptionButton.setText(R.string.payment_subscribed_button);
                } else {
                    oneMonthSubscriptionButton.setEnabled(true);
                    oneMonthSubscriptionButton.setText(R.string.payment_resubscribe_button);
                }
            } else {
                oneMonthSubscriptionButton.setEnabled(true);
                oneMonthSubscriptionButton.setText(R.string.payment_subscribe_button);
            }

            if (threeMonthPurchase != null) {
                if (threeMonthPurchase.isActive()) {
                    threeMonthSubscriptionButton.setEnabled(false);
                    threeMonthSubscriptionButton.setText(R.string.payment_subscribed_button);
                } else {
                    threeMonthSubscriptionButton.setEnabled(true);
                    threeMonthSubscriptionButton.setText(R.string.payment_resubscribe_button);
                }
            } else {
                threeMonthSubscriptionButton.setEnabled(true);
                threeMonthSubscriptionButton.setText(R.string.payment_subscribe_button);
            }

            // A lifetime purchase or status 1 overrides the per-subscription states set above and
            // disables every purchase button. This block must run after those states are set for
            // the override to win.
            if ((lifeTimePurchase != null)
                    || (accountStore.getVipStatus() == 1)) {
                oneMonthSubscriptionButton.setText(R.string.payment_subscribe_button);
                oneMonthSubscriptionButton.setEnabled(false);
                threeMonthSubscriptionButton.setText(R.string.payment_subscribe_button);
                threeMonthSubscriptionButton.setEnabled(false);

                lifeTimeItemButton.setEnabled(false);
            } else {
                lifeTimeItemButton.setEnabled(true);
            }

        } else {
            // Without store purchases, the button states come from VIP status alone. Cases 3 and 2
            // leave the lifetime button unchanged, so it keeps whatever state an earlier call or
            // the layout gave it.
            switch (accountStore.getVipStatus()) {
                case 1:
                    oneMonthSubscriptionButton.setText(R.string.payment_subscribe_button);
                    oneMonthSubscriptionButton.setEnabled(false);

                    threeMonthSubscriptionButton.setText(R.string.payment_subscribe_button);
                    threeMonthSubscriptionButton.setEnabled(false);

                    lifeTimeItemButton.setEnabled(false);
                    break;

                case 3:
                    oneMonthSubscriptionButton.setEnabled(true);
                    oneMonthSubscriptionButton.setText(R.string.payment_resubscribe_button);

                    threeMonthSubscriptionButton.setEnabled(true);
                    threeMonthSubscriptionButton.setText(R.string.payment_resubscribe_button);
                    break;

                case 2:
                    oneMonthSubscriptionButton.setEnabled(false);
                    oneMonthSubscriptionButton.setText(R.string.payment_subscribed_button);

                    threeMonthSubscriptionButton.setEnabled(false);
                    threeMonthSubscriptionButton.setText(R.string.payment_subscribed_button);
                    break;

                default:
                    oneMonthSubscriptionButton.setText(R.string.payment_subscribe_button);
                    oneMonthSubscriptionButton.setEnabled(true);

                    threeMonthSubscriptionButton.setText(R.string.payment_subscribe_button);
                    threeMonthSubscriptionButton.setEnabled(true);

                    lifeTimeItemButton.setEnabled(true);
                    break;
            }
        }

    }

    /**
     * refreshUi runs before the price reads, so the status section is updated even when a
     * SkuDetails field is null and a read throws. Any exception is logged and the remaining prices
     * are skipped. For example, a null threeMonthSkuDetails leaves the one-month price set and the
     * three-month and lifetime prices unchanged.
     */
    final void updatePrices() {
        CrashReporter.trace(this);
        try {
            refreshUi();

            oneMonthSubscriptionCostTextView.setText(oneMonthSkuDetails.getPrice());
            threeMonthSubscriptionCostTextView.setText(threeMonthSkuDetails.getPrice());
            lifeTimeCostTextView.setText(lifeTimeSkuDetails.getPrice());

        } catch (Exception e) {
            CrashReporter.log("XMOB Payment");
        }

    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (billingHelper == null) {
                showLoadFailedView();
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                // A failed query shows an error dialog and the failed view, and keeps the SKU
                // details and purchases from any earlier query.
                showErrorDialog(getString(R.string.unknown_error));
                showLoadFailedView();
                return;
            }

            // The content view appears before the purchases are examined, and updatePrices at the
            // end fills it in.
            showContentView();

            oneMonthSkuDetails = inventory.getSkuDetails("vn.talrolor.mydownloader.subscription_1month");
            threeMonthSkuDetails = inventory.getSkuDetails("vn.talrolor.mydownloader.subscription_3month");
            lifeTimeSkuDetails = inventory.getSkuDetails("vn.talrolor.mydownloader.lifetime");

            // Both are reset on every query so they reflect only this inventory. purchaseDetails
            // becomes non-null here even when nothing is owned, which makes onSignedIn and
            // onSignedOut sync an empty list.
            hasPurchases = false;
            purchaseDetails = new ArrayList<>();

            if (inventory.getPurchase("vn.talrolor.mydownloader.subscription_1month") != null) {
                // update new information
                oneMonthPurchase = inventory.getPurchase("vn.talrolor.mydownloader.subscription_1month");
                hasPurchases = true;
                purchaseDetails.add(oneMonthPurchase.getOriginalJson());
                CrashReporter.logEvent(this, "1Month : \n" + oneMonthPurchase.getOriginalJson());

            }
            if (inventory.getPurchase("vn.talrolor.mydownloader.subscription_3month") != null) {
                // update new information
                threeMonthPurchase = inventory.getPurchase("vn.talrolor.mydownloader.subscription_3month");
                hasPurchases = true;
                purchaseDetails.add(threeMonthPurchase.getOriginalJson());
                CrashReporter.logEvent(this, "3Month : \n" + threeMonthPurchase.getOriginalJson());
            }
            if (inventory.getPurchase("vn.talrolor.mydownloader.lifetime") != null) {
                // update new information
                lifeTimePurchase = inventory.getPurchase("vn.talrolor.mydownloader.lifetime");
                hasPurchases = true;
                purchaseDetails.add(lifeTimePurchase.getOriginalJson());
                CrashReporter.logEvent(this, "LifeTime : \n" + lifeTimePurchase.getOriginalJson());
            }
            // While sign-in is running, the sync is deferred: purchasesRestored tells onSignedIn
            // to send purchaseDetails once sign-in finishes. Otherwise the purchases are synced at
            // once in silent mode, with no progress dialog.
            if (hasPurchases) {
                if (signInHelper.isSigningIn()) {
                    purchasesRestored = true;
                } else {
                    syncPurchases(purchaseDetails, true);
                }
            }
            updatePrices();
        }
    };
    // Callback for when a purchase is finished
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            CrashReporter.log("XMOB Payment");
            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) {
                CrashReporter.trace(this);
                return;
            }

            CrashReporter.log("XMOB Payment");
            // On failure, resetToContent returns to the content view. On success, only this
            // purchase's JSON is synced, non-silently, so the user sees a progress dialog and an
            // error dialog if the check fails.
            if (result.isFailure()) {
                logError("Error purchasing: " + result);
                resetToContent();
                return;
            } else {
                CrashReporter.log("XMOB Payment");
            }

            // Update the UI
            CrashReporter.log("XMOB Payment");
            List<String> details = new ArrayList<>();
            details.add(purchase.getOriginalJson());
            syncPurchases(details, false);
        }
    };

    @Override
    public void onBroadcast() {
        CrashReporter.log("XMOB Payment");
        try {
            billingHelper.queryInventory(lifetimeSkus, subscriptionSkus, inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showLoadFailedView();
            showErrorDialog(getString(R.string.unknown_error));
        }
    }

    /**
     * Launches a subscription purchase for sku, with the account UUID as payload. For status 2,
     * the flow runs only when sku differs from both owned subscription SKUs, and it passes those
     * owned SKUs as the list. For example, owning the one-month plan and choosing three-month
     * launches the three-month SKU with the one-month SKU in the list. Status 1, or status 2 with
     * sku already owned, launches nothing.
     */
    private void launchSubscriptionFlow(String sku) {
        CrashReporter.log("XMOB Payment");

        boolean shouldLaunch = false;

        String payload = accountStore.getUuid();

        // user is neither diamond nor subscribed : buy directly
        if ((accountStore.getVipStatus() != 1)
                && (accountStore.getVipStatus() != 2)) {
            if ((accountStore.getVipStatus() == 3)
                    && hasPurchases
                    && ((oneMonthPurchase == null)
                    || (oneMonthPurchase.isActive())
                    || !oneMonthPurchase.getSku().equals(sku))
                    && (threeMonthPurchase != null)
                    && !threeMonthPurchase.isActive()) {
                // the result of this check is not used
                threeMonthPurchase.getSku().equals(sku);
            }
            // Set for every status other than 1 and 2, whatever the condition above evaluates to;
            // this branch buys directly with no list of old SKUs.
            shouldLaunch = true;
        }

        if (shouldLaunch) {
            try {
                CrashReporter.trace(this);
                billingHelper.launchPurchaseFlow(
                        PaymentActivity.this,
                        sku,
                        "subs",
                        null,
                        purchaseListener,
                        payload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                logError("Error launching purchase flow. Another async operation in progress.");
            }
        } else if ((accountStore.getVipStatus() != 1)
                && ((oneMonthPurchase == null) || !oneMonthPurchase.getSku().equals(sku))
                && ((threeMonthPurchase == null) || !threeMonthPurchase.getSku().equals(sku))) {
            try {
                CrashReporter.trace(this);
                ArrayList<String> skuList = new ArrayList<>();
                if (hasPurchases) {
                    if (oneMonthPurchase != null) {
                        skuList.add(oneMonthPurchase.getSku());
                    }
                    if (threeMonthPurchase != null) {
                        skuList.add(threeMonthPurchase.getSku());
                    }
                }
                // upgrade
                billingHelper.launchPurchaseFlow(
                        PaymentActivity.this,
                        sku,
                        "subs",
                        skuList,
                        purchaseListener,
                        payload);

            } catch (IabHelper.IabAsyncInProgressException e) {
                logError("Error launching purchase flow. Another async operation in progress.");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The lifetime item is bought as an inapp product rather than a
        // subscription, skips launchSubscriptionFlow's status checks, and returns to the content
        // view if another async operation is running.
        switch (v.getId()) {
            case R.id.payment_subscription_1month_button:
                CrashReporter.logEvent(this, "click_item_1month");
                launchSubscriptionFlow(oneMonthSkuDetails.getSku());
                break;
            case R.id.payment_subscription_3month_button:
                CrashReporter.logEvent(this, "click_item_3months");
                launchSubscriptionFlow(threeMonthSkuDetails.getSku());
                break;
            case R.id.payment_lifetime_button:
                CrashReporter.logEvent(this, "click_item_lifetime");
                String sku = lifeTimeSkuDetails.getSku();
                String payload = accountStore.getUuid();
                try {
                    CrashReporter.trace(this);
                    billingHelper.launchPurchaseFlow(
                            PaymentActivity.this,
                            sku,
                            "inapp",
                            null,
                            purchaseListener,
                            payload);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    logError("Error launching purchase flow. Another async operation in progress.");
                    resetToContent();
                }
                break;
            case R.id.payment_login_button:
                CrashReporter.logEvent(this, "login_in_payment");
                signInHelper.signIn();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // signInHelper sees every result first, and billingHelper then handles purchase-flow
        // results. When billingHelper is null, super.onActivityResult is not called at all.
        signInHelper.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling
        if (billingHelper != null) {
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the helper, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                CrashReporter.log("XMOB Payment");
            }
        }
    }

    @Override
    protected void onPause() {
        CrashReporter.trace(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        CrashReporter.trace(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        CrashReporter.trace(this);
        super.onStart();
        // silent login
        signInHelper.silentSignIn();
    }

    /**
     * Joins each purchase JSON into one bracketed, comma-separated string and passes it to
     * checkPurchase. For example, entries A and B give "[A,B]" once the trailing comma is cut.
     * silent decides whether a progress dialog and a failure dialog appear.
     */
    private void syncPurchases(List<String> listDetails, final boolean silent) {
        StringBuilder detail = new StringBuilder("[");
        for (String purchaseDetail : listDetails) {
            detail.append(purchaseDetail).append(",");
        }
        int length = listDetails.size();
        // Cuts the trailing comma. This is skipped for an empty list, which then yields "[]".
        if (length != 0) {
            detail = new StringBuilder(detail.substring(0, detail.length() - 1));
        }
        detail.append("]");

        signInHelper.checkPurchase(detail.toString(), new RequestStateListener() {

            // A dialog for this call only; it is null in silent mode, which is why dismissDialog
            // checks for null.
            ProgressDialog progressDialog;

            @Override
            public void onStarted() {
                if (silent) {
                    progressDialog = null;
                } else {
                    progressDialog = new ProgressDialog(PaymentActivity.this,
                            R.style.MyAlertDialogStyle);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.payment_processing));
                    progressDialog.show();
                }
            }

            @Override
            public void onSucceeded() {
                CrashReporter.log("PaymentActivity");
                // The status section is rebuilt from accountStore before the dialog closes.
                refreshUi();
                dismissDialog();
            }

            @Override
            public void onFailed() {
                dismissDialog();
                if (!silent) {
                    showErrorDialog(getString(R.string.payment_convert_to_date_fail));
                }
            }

            private void dismissDialog() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only if billing setup succeeded. Setting billingHelper to null after
        // dispose makes any listener that fires later return early through its null check.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        CrashReporter.log("XMOB Payment");
        try {
            if (billingHelper != null) {
                billingHelper.dispose();
                billingHelper = null;
            }
        } catch (Exception e) {
            CrashReporter.log("XMOB Payment", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes the activity, and the result of super is still returned for every
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    final void resetToContent() {
        CrashReporter.trace(this);
        showContentView();
    }

    /**
     * Static, so it needs no instance; every message gets the same tag and the same error prefix.
     */
    static void logError(String msg) {
        CrashReporter.log("XMOB Payment", "**** Error: " + msg);
    }

    final void showErrorDialog(String msg) {
        CrashReporter.trace(this);
        // The OK button has no listener, so tapping it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this, R.style.MyAlertDialogStyle);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", null);
        CrashReporter.log("XMOB Payment");
        builder.create().show();
    }

    @Override
    public void onUserDataLoaded() {
        CrashReporter.trace(this);
        refreshUi();
    }

    @Override
    public void onLoginFailed() {
        refreshUi();
    }

    @Override
    public void onSignedIn() {
        CrashReporter.trace(this);
        if (purchasesRestored || (purchaseDetails != null)) {
            syncPurchases(purchaseDetails, true);
        } else {
            refreshUi();
        }
    }

    @Override
    public void onSignedOut() {

        if (purchasesRestored || (purchaseDetails != null)) {
            syncPurchases(purchaseDetails, true);
        } else {
            refreshUi();
        }
    }
}
