// Stand-in for the billing service (android-inapp-billing-v3): a product's listing.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public String priceText;
}
