package vn.talrolor.mydownloader.utils.payment;

import java.util.HashMap;
import java.util.Map;

/**
 * The products and the verified purchases that one query found, by SKU.
 */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<>();
    final Map<String, Purchase> purchaseMap = new HashMap<>();

    /** Null for a SKU the store did not list. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /** Null for a SKU not owned. */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
