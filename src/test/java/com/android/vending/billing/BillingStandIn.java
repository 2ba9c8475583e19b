package com.android.vending.billing;

/** Test-only switch of the billing stand-in: answers paid while set; tests reset it afterwards. */
public final class BillingStandIn {

    private BillingStandIn() {
    }

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }
}
