package com.elterel.billing;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public abstract class AbstractBillingStrategy<BillingItem extends AbstractBillingItem> {
    /**
     * Handle item which is one-time purchase.
     *
     * @param context Data for the item purchase.
     * @param item    Information about purchase item.
     * @param emulate Purchase first time to see the new feature, or to emulate purchase.
     * @return {@code true} indicates should update, {@code false} not update.
     */
    protected abstract boolean onHandleOneTimePurchase(Context context,
            BillingItem item, boolean emulate);

    /**
     * Fallback to show UI when the item can't be bought.
     *
     * @param activity
     */
    protected abstract void onUnableToBuy(FragmentActivity activity);

    /**
     * Billing service is not working, fallback to show UI.
     *
     * @param activity
     */
    protected abstract void onBillingUnsupported(FragmentActivity activity);

    protected abstract BillingItem[] getItems();

    protected abstract String getPublicKey();

    /**
     * Linear search that returns the first item whose id equals the given id, or null when none
     * matches. Every item must have a non-null id, because equals is called on the item's id and a
     * null there throws.
     */
    protected BillingItem findItem(String id) {
        BillingItem[] items = getItems();
        for (BillingItem item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}
