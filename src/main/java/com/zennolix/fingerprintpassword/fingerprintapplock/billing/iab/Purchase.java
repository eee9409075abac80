/*
 * Built by BillingHelper from a verified purchase JSON string; only productId is read from it, and
 * the type comes from the query that found it, not from the JSON.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the store reports as owned, of an item type ("inapp" or "subs").
 */
public class Purchase {
    private final String type;
    private final String productId;

    Purchase(String type, String json) throws JSONException {
        this.type = type;
        // optString gives "" when the JSON has no productId.
        this.productId = new JSONObject(json).optString("productId");
    }

    public String getType() {
        return type;
    }

    public String getProductId() {
        return productId;
    }
}
