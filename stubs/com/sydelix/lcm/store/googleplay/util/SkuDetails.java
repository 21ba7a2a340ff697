// Stand-in for Google Play in-app billing's item details (billing is not rebuilt here; see IabHelper).
// The stand-in knows no catalogue: an item is titled by its sku and has no price or description.
package com.sydelix.lcm.store.googleplay.util;

public class SkuDetails {

    private final String itemType;
    private final String sku;

    SkuDetails(String itemType, String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return itemType;
    }

    public String getTitle() {
        return sku;
    }

    public String getPrice() {
        return "";
    }

    public String getDescription() {
        return "";
    }
}
