// Stand-in for the Google Play in-app billing helper's Purchase (the IAB helper code is not in the project).
// A purchase the stand-in billing client made because a test asked for it (IabHelper.buyNext / IabHelper.own).
package com.talsaren.android.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;
    private final String signature;
    private final String originalJson;

    /**
     * Unlike the IAB helper's Purchase, which parses the JSON and signature Google Play returns,
     * this stub writes originalJson from its own arguments.
     */
    Purchase(String itemType, String orderId, String packageName, String sku, long purchaseTime,
            String developerPayload, String token) {
        this.itemType = itemType;
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseState = 0; // purchased
        this.developerPayload = developerPayload;
        this.token = token;
        this.signature = "";    // the stand-in store signs nothing
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", purchaseState);
            json.put("developerPayload", developerPayload == null ? "" : developerPayload);
            json.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.originalJson = json.toString();
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * A null payload stays null here though the JSON holds ""; the helper's Purchase reads the
     * JSON and returns "".
     */
    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
