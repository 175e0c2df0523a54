/*
 * Wraps the store's billing service: prepare binds it, and startSetup, queryInventory and
 * launchPurchaseFlow all go through that binding until dispose clears it, so prepare has to come
 * first. Queries run on a worker thread and report on the main thread, while a purchase reports
 * through handleActivityResult. The asyncInProgress flag is set by flagStartAsync and cleared
 * where each operation reports, so a second query or purchase throws instead of overlapping.
 * Purchase data reaches callers only after verify checks its RSA signature against the key given
 * at construction.
 */
package vn.talrolor.mydownloader.utils.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The app's client of the store's billing service. Only purchases whose signature verifies
 * against the app's public key count. One query or purchase runs at a time.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /**
     * Codes the helper reports itself: -1002 when the store's JSON fails to parse, -1003 when a
     * purchase signature does not verify.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Lets handleActivityResult tell its own result apart from the results of other activities.
     */
    private static final int PURCHASE_REQUEST = 10001;

    private final Context context;
    private final String signatureBase64;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
     * finished the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InAppBillingService service;
    /**
     * True from flagStartAsync until just before the operation's listener is called: cleared on
     * the main thread for queries and in handleActivityResult for purchases.
     */
    private boolean asyncInProgress;
    /**
     * Kept between launchPurchaseFlow and handleActivityResult, because the result arrives in a
     * separate call that must know whom to tell and which item type to give the Purchase.
     */
    private PurchaseFinishedListener purchaseListener;
    private String purchaseItemType;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    /** Binds to the store's billing service. */
    public void prepare() {
        service = InAppBillingService.bind(context);
    }

    /** Reports on the main thread whether the store supports subscriptions. */
    public void startSetup(final SetupFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread and needs prepare to have bound the service first. Only
                // subscription support is checked, so success here means subscriptions are
                // available.
                int response = service.isBillingSupported(ITEM_TYPE_SUBS);
                listener.onSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Billing is not supported."));
            }
        });
    }

    /** Lists the products and the owned purchases of both types off the main thread. */
    public void queryInventory(final List<String> inappSkus, final List<String> subsSkus,
                               final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before the thread starts if a query or purchase is already running, so nothing is
        // queued.
        flagStartAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // One-time products are queried before subscriptions and both fill the same
                    // Inventory, so a SKU present in both lists ends up with the subscription's
                    // entry.
                    query(inventory, ITEM_TYPE_INAPP, inappSkus);
                    query(inventory, ITEM_TYPE_SUBS, subsSkus);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } catch (JSONException e) {
                    // A parse failure in either query removes nothing already added, so the
                    // listener still gets the partly filled inventory together with the
                    // bad-response code.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad response from the store.");
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread just before the callback, so the listener may
                        // start the next operation from inside onQueryInventoryFinished.
                        asyncInProgress = false;
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private void query(Inventory inventory, String itemType, List<String> skus) throws JSONException {
        for (String json : service.getSkuDetails(itemType, skus).getStringArrayList("DETAILS_LIST")) {
            SkuDetails details = new SkuDetails(json);
            inventory.skuMap.put(details.getSku(), details);
        }
        // The data and signature lists are read as parallel lists, with entry i of one signing
        // entry i of the other. A purchase whose signature fails is left out without any error.
        Bundle owned = service.getPurchases(itemType);
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        for (int i = 0; i < data.size(); i++) {
            if (verify(data.get(i), signatures.get(i))) {
                Purchase purchase = new Purchase(itemType, data.get(i));
                inventory.purchaseMap.put(purchase.getSku(), purchase);
            }
        }
    }

    /**
     * Buys a product; oldSkus, when given, are the subscriptions it replaces. The store's answer
     * arrives as the result of its buy screen.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
                                   PurchaseFinishedListener listener, String payload) throws IabAsyncInProgressException {
        flagStartAsync();
        purchaseListener = listener;
        purchaseItemType = itemType;
        // The buy answer goes straight to handleActivityResult under the helper's request code, as
        // RESULT_OK only when the store's code is 0. The listener is therefore called before this
        // method returns.
        Bundle answer = service.getBuyIntent(sku, itemType, oldSkus, payload);
        int response = answer.getInt("RESPONSE_CODE");
        handleActivityResult(PURCHASE_REQUEST,
                response == BILLING_RESPONSE_RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().putExtras(answer));
    }

    /** Takes the buy screen's result; false for a result that is not the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST) return false;
        asyncInProgress = false;
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A missing response code counts as user-cancelled. Any other outcome that is not OK, or
        // missing purchase data, reports failure with no Purchase. An OK response without data is
        // reported as user-cancelled: response 0 with json null gives code 1.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || json == null) {
            purchaseListener.onPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not completed."), null);
        } else if (!verify(json, signature)) {
            purchaseListener.onPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed."), null);
        } else {
            try {
                // The Purchase takes the item type saved by launchPurchaseFlow, which decides how
                // Purchase.isActive treats it.
                purchaseListener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(purchaseItemType, json));
            } catch (JSONException e) {
                purchaseListener.onPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
            }
        }
        return true;
    }

    public void dispose() {
        service = null;
        purchaseListener = null;
    }

    private void flagStartAsync() throws IabAsyncInProgressException {
        if (asyncInProgress) throw new IabAsyncInProgressException();
        asyncInProgress = true;
    }

    /** Whether the store's signature of the purchase data verifies against the app's key. */
    private boolean verify(String json, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(json.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any exception, such as a malformed key, bad Base64 or a null signature, yields
            // false, so such purchases count as unverified instead of failing the caller.
            return false;
        }
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException() {
            super("Another store operation is in progress.");
        }
    }

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }
}
