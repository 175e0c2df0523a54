/*
 * Parses one entry of the store's product list. productId and price are both required, so an entry
 * lacking either throws JSONException, which queryInventory turns into a bad-response result.
 */
package vn.talrolor.mydownloader.utils.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        price = o.getString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
