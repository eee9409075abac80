/*
 * Keeps two in-memory maps, one of billing products and one of purchases, both keyed by product
 * id. Callers can look up a product, test whether an id is owned, or list owned ids of one type.
 * Adding an entry whose id is already present replaces the earlier one.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductRegistry {
    Map<String, Purchase> purchasesByKey;
    Map<String, Product> productsByKey;

    ProductRegistry() {
        this.productsByKey = new HashMap();
        this.purchasesByKey = new HashMap();
    }

    public Product getProduct(String str) {
        return this.productsByKey.get(str);
    }

    public boolean hasPurchase(String str) {
        return this.purchasesByKey.containsKey(str);
    }

    /**
     * Checks every stored purchase and keeps the product ids whose type equals the argument.
     * Returns an empty list when none match.
     */
    List<String> getPurchaseNames(String str) {
        List<String> arrayList = new ArrayList();
        for (Purchase purchase : this.purchasesByKey.values()) {
            if (purchase.getType().equals(str)) {
                arrayList.add(purchase.getProductId());
            }
        }
        return arrayList;
    }

    void addProduct(Product product) {
        this.productsByKey.put(product.getProductId(), product);
    }

    void addPurchase(Purchase purchase) {
        this.purchasesByKey.put(purchase.getProductId(), purchase);
    }
}
