/*
 * Stand-in for the Play billing service: answers unpaid. Every purchase is refused with
 * RESPONSE_ITEM_NOT_PURCHASED; only test code (a class in this package under src/test) may set
 * {@link #paid} so that a purchase is answered as bought.
 */
package com.android.vending.billing;

import android.app.Activity;

import java.util.UUID;

public class BillingClient {

    public static final int RESPONSE_ITEM_NOT_PURCHASED = 8;

    /** Package-private: production code never sets it. */
    static boolean paid = false;

    public interface PurchaseListener {
        void onPurchased(Purchase purchase);

        void onPurchaseRefused(int responseCode);
    }

    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        if (paid) {
            listener.onPurchased(new Purchase(UUID.randomUUID().toString()));
        } else {
            listener.onPurchaseRefused(RESPONSE_ITEM_NOT_PURCHASED);
        }
    }
}
