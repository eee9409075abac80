/*
 * Built only by BillingHelper from one details JSON string, since the constructor is
 * package-private. optString gives "" for a missing key, so the three getters never return null;
 * only text that is not a JSON object throws JSONException.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it (one entry of its details list).
 */
public class Product {
    private final String productId;
    private final String title;
    private final String price;

    Product(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        title = o.optString("title");
        price = o.optString("price");
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
