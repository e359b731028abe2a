/*
 * Stand-in for the Google Play Billing client library (com.android.billingclient), which no registry
 * here serves. Only the members the app calls, written from its callers. It connects, reports no
 * purchases and completes no purchase, so the app stays unpaid.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
