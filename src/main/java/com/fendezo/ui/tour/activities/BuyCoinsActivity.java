/*
 * Screen for buying coin packs. It builds a BuyCoinsLayout as its root, turns taps on the layout's
 * buttons and images into purchase requests, and refreshes the shown coin balance. Each clickable
 * view carries its BillingItem as its tag, and onClick reads that tag to pick the item to buy.
 */
package com.fendezo.ui.tour.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elterel.billing.AbstractGameBillingActivity;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.util.ActivityStartIntentWrapper;
import com.fendezo.ui.common.BillingItem;
import com.fendezo.ui.common.BillingStrategy;
import com.fendezo.ui.tour.view.BuyCoinsLayout;

public class BuyCoinsActivity extends AbstractGameBillingActivity<BillingItem, BillingStrategy> implements
        View.OnClickListener {
    
    private BuyCoinsLayout mLayout;
    
    @Override
    protected AbstractGameLayout createRootLayout() {
        mLayout = new BuyCoinsLayout(this);
        return mLayout;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mLayout is assigned only in createRootLayout, so that method must have run during
        // super.onCreate for this line to work.
        mLayout.setButtonListener(this);
        mLayout.updateCash();
        
    }

    @Override
    public void onClick(View v) {
        BillingItem item = (BillingItem)v.getTag();
        if (item != null) {
            requestPurchase(item);
        }
    }

    @Override
    protected void onPurchased(BillingItem item) {
    }

    @Override
    protected void onPurchaseUpdated(BillingItem item) {
        // An item with a coinsCount of zero leaves the shown balance unchanged.
        if (item.coinsCount != 0) {
            mLayout.updateCash();
        }
    }

    @Override
    protected BillingStrategy createBillingStrategy() {
        return new BillingStrategy();
    }
    
    public static class StartParams extends ActivityStartIntentWrapper {

        public StartParams(Activity activity) {
            super(activity, BuyCoinsActivity.class);
        }

        public StartParams(Intent intent) {
            super(intent);
        }
    }
}
