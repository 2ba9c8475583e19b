/*
 * Stand-in for the Play billing service: a purchase as the stand-in BillingClient answers it
 * (its purchase token).
 */
package com.android.vending.billing;

public class Purchase {

    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
