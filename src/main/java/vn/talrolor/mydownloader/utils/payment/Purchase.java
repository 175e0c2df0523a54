package vn.talrolor.mydownloader.utils.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store signed it. A subscription is active while it renews; a one-time item
 * while it stays purchased.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String sku;
    private final int purchaseState;
    private final boolean autoRenewing;

    public Purchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.originalJson = json;
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        purchaseState = o.optInt("purchaseState", 0);
        autoRenewing = o.optBoolean("autoRenewing");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return sku;
    }

    public boolean isActive() {
        return purchaseState == 0 && (IabHelper.ITEM_TYPE_INAPP.equals(itemType) || autoRenewing);
    }
}
