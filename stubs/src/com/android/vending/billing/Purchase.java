/*
 * Stand-in for the Play billing service: a purchase as the stand-in BillingClient answers it
 * (product id and purchase token).
 */
package com.android.vending.billing;

public class Purchase {

    private final String productId;
    private final String purchaseToken;

    Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
