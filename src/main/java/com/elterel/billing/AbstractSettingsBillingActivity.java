/*
 * Settings-screen counterpart of the game billing base. onCreate routes the billing view model's
 * purchase-updated events to onPurchaseUpdated, requestPurchase forwards an item to the model, and
 * every onResume asks it to query inventory. The model is created lazily in getBillingViewModel
 * from a strategy given by createBillingStrategy, and then kept in a field.
 */
package com.elterel.billing;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.elterel.activity.AbstractSettingsActivity;

/**
 * Base settings activity with Billing UI support. Start purchase request and provide callback with
 * results
 *
 * @param <BillingItem>
 * @param <BillingStraregy>
 */
public abstract class AbstractSettingsBillingActivity<BillingItem extends AbstractBillingItem, BillingStraregy extends AbstractBillingStrategy<BillingItem>>
        extends AbstractSettingsActivity {
    private BillingViewModel<BillingItem> viewModel;

    protected abstract void onPurchaseUpdated(BillingItem item);

    protected abstract BillingStraregy createBillingStrategy();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getBillingViewModel().getPurchaseUpdatedEvents().observe
                (this, this::onPurchaseUpdated);
    }

    protected void requestPurchase(BillingItem item) {
        getBillingViewModel().requestPurchaseAsync(this, item);
    }

    protected BillingViewModel<BillingItem> getBillingViewModel() {
        if (viewModel == null) {
            ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
                @NonNull
                @Override
                public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                    // ViewModelProvider calls this only when no model is stored for the activity,
                    // so after a configuration change the old model and strategy are reused. The
                    // cast is unchecked because modelClass is ignored.
                    return (T) new BillingViewModel<>(AbstractSettingsBillingActivity.this,
                            createBillingStrategy());
                }
            };
            viewModel = new ViewModelProvider(this, factory).get(BillingViewModel.class);
        }
        return viewModel;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume, not once in onCreate, so the inventory is queried each time the
        // screen comes back to the foreground.
        getBillingViewModel().queryInventoryAsync();
    }
}
