// Stand-in for the Google Play in-app billing helper IabHelper (the IAB helper and Google Play are not available here).
// Billing is not rebuilt. The stand-in answers UNPAID: a purchase flow fails as not bought and the inventory owns
// nothing. Only a test's own call makes an item bought or owned:
//   IabHelper.buyNext(sku)       - the next purchase flow of sku succeeds (the item is then owned until consumed);
//   IabHelper.own(sku, payload)  - the inventory reports sku owned, with that developer payload;
//   IabHelper.isOwned(sku), IabHelper.reset() - read / clear that state.
// Consuming removes ownership. Every callback is posted to the main looper, so results arrive asynchronously.
package com.talsaren.android.googleinapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * No dispose() here; the helper unbinds its billing service there.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // ---- the store's state: nothing bought unless a test says so ----
    private static final List<String> toBuy = new ArrayList<String>();                 // buyNext
    private static final Map<String, String> toOwn = new LinkedHashMap<String, String>(); // own: sku -> payload
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private static final long runStamp = System.currentTimeMillis();
    private static int counter;

    /** Test hook: the next purchase flow of sku succeeds (a Purchase with the flow's developer payload). */
    public static synchronized void buyNext(String sku) {
        toBuy.add(sku);
    }

    /** Test hook: the inventory reports sku owned, with the given developer payload, until it is consumed. */
    public static synchronized void own(String sku, String payload) {
        toOwn.put(sku, payload);
    }

    /** Test hook: whether sku is owned now (bought or given by own, and not consumed). */
    public static synchronized boolean isOwned(String sku) {
        return owned.containsKey(sku) || toOwn.containsKey(sku);
    }

    /** Test hook: forget every buyNext / own and every owned item. */
    public static synchronized void reset() {
        toBuy.clear();
        toOwn.clear();
        owned.clear();
    }

    private final String packageName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
        // the stand-in store signs nothing, so the public key is not used
        this.packageName = context == null ? null : context.getPackageName();
    }

    /**
     * Always reports success; the helper can fail setup when billing is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    /**
     * No setup or busy check: the helper throws IllegalStateException before setup or while
     * another async call runs.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String developerPayload) {
        final IabResult result;
        final Purchase purchase;
        synchronized (IabHelper.class) {
            materialiseOwned();
            if (sku != null && owned.containsKey(sku)) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
                purchase = null;
            } else if (sku != null && toBuy.remove(sku)) {
                purchase = newPurchase(sku, developerPayload);
                owned.put(sku, purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } else {
                // Answers response 1; the helper's own cancel, from the activity result, is
                // IABHELPER_USER_CANCELLED instead.
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "not bought: " + sku);
                purchase = null;
            }
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabPurchaseFinished(result, purchase);
                }
            }
        });
    }

    /** The stand-in starts no purchase activity, so there is never a result of its own to handle. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Item details are not known to the stand-in store: querySkuDetails and moreSkus change nothing. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (IabHelper.class) {
            materialiseOwned();
            inventory = new Inventory(owned);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQueryInventoryFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result;
        synchronized (IabHelper.class) {
            materialiseOwned();
            Purchase current = purchase == null ? null : owned.get(purchase.getSku());
            if (current != null && current.getToken().equals(purchase.getToken())) {
                owned.remove(purchase.getSku());
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                        "Item not owned: " + (purchase == null ? null : purchase.getSku()));
            }
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    // items given by own() become purchases under this app's package name
    private void materialiseOwned() {
        for (Map.Entry<String, String> entry : toOwn.entrySet()) {
            owned.put(entry.getKey(), newPurchase(entry.getKey(), entry.getValue()));
        }
        toOwn.clear();
    }

    private Purchase newPurchase(String sku, String developerPayload) {
        int n = ++counter;
        return new Purchase(ITEM_TYPE_INAPP, "stand-in-order-" + runStamp + "-" + n, packageName, sku,
                System.currentTimeMillis(), developerPayload, "stand-in-token-" + runStamp + "-" + n);
    }

    private void deliver(Runnable callback) {
        mainHandler.post(callback);
    }
}
