// Stand-in for the Google Play in-app billing helper's SkuDetails (the IAB helper code is not in the project).
// The stand-in store lists no item details (it has no catalogue), so queries never return one.
package com.talsaren.android.googleinapp.util;

public class SkuDetails {
    private final String type;
    private final String sku;
    private final String title;
    private final String price;
    private final String description;

    SkuDetails(String type, String sku, String title, String price, String description) {
        this.type = type;
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + sku + " " + title + " " + price;
    }
}
