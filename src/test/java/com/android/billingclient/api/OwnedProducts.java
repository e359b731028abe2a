package com.android.billingclient.api;

import java.util.Arrays;

/** Test code alone marks products as owned in the billing stand-in. */
public final class OwnedProducts {
    private OwnedProducts() {
    }

    /** The products every later purchase query reports as purchased (none when empty). */
    public static void set(String... productIds) {
        BillingClient.sOwnedProducts.clear();
        BillingClient.sOwnedProducts.addAll(Arrays.asList(productIds));
    }
}
