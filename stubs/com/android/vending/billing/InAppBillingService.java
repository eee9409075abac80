// Stand-in for the Google Play Store's billing service: a local store that knows the products 10001 (monthly) and
// 10002 (yearly), owns no purchase, and answers every purchase flow as not completed (no payment is taken here).
// Only a test's own call to recordPurchase records a purchase.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {

    private static InAppBillingService instance;

    private final Application app;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();

    /** The store of the running app's device; a new application (a fresh device) gets a fresh store. */
    public static synchronized InAppBillingService get() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new InAppBillingService(app);
        }
        return instance;
    }

    private InAppBillingService(Application app) {
        this.app = app;
        addProduct("10001", "Remove ads monthly", "$0.99");
        addProduct("10002", "Remove ads yearly", "$5.99");
    }

    private void addProduct(String sku, String title, String price) {
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", "subs")
                    .put("title", title).put("price", price).put("description", title));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records that the user owns sku (a test's call only). */
    public synchronized void recordPurchase(String sku) throws JSONException {
        purchases.put(sku, new JSONObject().put("orderId", "order." + sku).put("packageName", app.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token." + sku));
    }

    /** What the purchase screen returns for a flow: not completed (response 6, error). */
    public Intent purchaseScreenResult() {
        return new Intent().putExtra("RESPONSE_CODE", 6);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = products.get(sku);
            if (product != null && type.equals(product.optString("type"))) {
                details.add(product.toString());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle bundle = new Bundle();
        JSONObject product = products.get(sku);
        if (product == null || !type.equals(product.optString("type"))) {
            bundle.putInt("RESPONSE_CODE", 4);
            return bundle;
        }
        if (purchases.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }
        // developerPayload is never stored in a purchase here, whereas Play returns it in that
        // purchase's data.
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("type", type);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        // The continuation token is ignored and none is returned, so all owned purchases come in
        // one page, and each signature is empty; Play pages long lists and signs each purchase's
        // data.
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> purchase : purchases.entrySet()) {
            if (type.equals(products.get(purchase.getKey()).optString("type"))) {
                skus.add(purchase.getKey());
                data.add(purchase.getValue().toString());
                signatures.add("");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }
}
