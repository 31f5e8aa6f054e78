// Stand-in for the Google Play in-app billing helper's Inventory (the IAB helper code is not in the project).
// What a stand-in inventory query found: the owned purchases (only those a test made) and item details (none).
package com.talsaren.android.googleinapp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Lacks the helper's erasePurchase, getAllPurchases and getAllOwnedSkus.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

    Inventory(Map<String, Purchase> owned) {
        purchases.putAll(owned);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    @Override
    public String toString() {
        return "Inventory{owned=" + purchases.keySet() + "}";
    }
}
