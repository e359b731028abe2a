/*
 * Stand-in for the Google Play Billing client library (com.android.billingclient), which no registry
 * here serves. Only the members the app calls, written from its callers. It connects, reports no
 * purchases and completes no purchase, so the app stays unpaid.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String mProductId;
    private final int mPurchaseState;

    Purchase(String productId, int purchaseState) {
        mProductId = productId;
        mPurchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
