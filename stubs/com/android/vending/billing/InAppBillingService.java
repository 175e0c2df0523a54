/*
 * Stand-in for the store's in-app billing service, which cannot be had here. It answers unpaid:
 * it lists the app's three products with prices, the account owns no purchase, and a buy request
 * ends canceled. Owned purchases, each with the store's signature, live in owned.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InAppBillingService {
    private static final InAppBillingService STORE = new InAppBillingService();
    private static final String[][] PRODUCTS = {
            {"vn.talrolor.mydownloader.subscription_1month", "subs", "$1.99"},
            {"vn.talrolor.mydownloader.subscription_3month", "subs", "$4.99"},
            {"vn.talrolor.mydownloader.lifetime", "inapp", "$19.99"}};

    /** The account's purchases by product: purchase data and signature. */
    public final Map<String, String[]> owned = new LinkedHashMap<>();

    public static InAppBillingService bind(Context context) {
        return STORE;
    }

    public int isBillingSupported(String itemType) {
        return 0;
    }

    public Bundle getSkuDetails(String itemType, List<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String[] product : PRODUCTS) {
            if (product[1].equals(itemType) && skus.contains(product[0])) {
                details.add("{\"productId\":\"" + product[0] + "\",\"type\":\"" + product[1]
                        + "\",\"price\":\"" + product[2] + "\"}");
            }
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    public Bundle getPurchases(String itemType) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] product : PRODUCTS) {
            String[] purchase = owned.get(product[0]);
            if (product[1].equals(itemType) && purchase != null) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** Completes the purchase only when the account has it; otherwise the buyer canceled. */
    public Bundle getBuyIntent(String sku, String itemType, List<String> oldSkus, String payload) {
        String[] purchase = owned.get(sku);
        if (purchase == null) return answer(1);
        Bundle answer = answer(0);
        answer.putString("INAPP_PURCHASE_DATA", purchase[0]);
        answer.putString("INAPP_DATA_SIGNATURE", purchase[1]);
        return answer;
    }

    private static Bundle answer(int response) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", response);
        return answer;
    }
}
