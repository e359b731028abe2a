/*
 * Base activity for game screens that wires a billing view model into purchase UI and keeps the
 * window's full-screen mode in sync with the app setting. onCreate routes the model's
 * purchase-updated events to onPurchaseUpdated. requestPurchase hands a subclass's item to the
 * model, and each onResume asks the model to query inventory again. The model is built lazily by
 * getBillingViewModel from a strategy supplied by createBillingStrategy, then cached for later
 * calls.
 */
package com.elterel.billing;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.elterel.activity.LocaleManager;
import com.elterel.application.AbstractSettings;
import com.elterel.util.FullScreenHelper;

/**
 * Base game activity with Billing UI support. Start purchase request and provide callback with
 * results
 *
 * @param <BillingItem>
 * @param <BillingStraregy>
 */
public abstract class AbstractGameBillingActivity<BillingItem extends AbstractBillingItem, BillingStraregy extends AbstractBillingStrategy<BillingItem>>
        extends FragmentActivity {
    private final FullScreenHelper mFullScreenHelper = new FullScreenHelper();
    /**
     * Null until the first getBillingViewModel call, which fills it once.
     */
    private BillingViewModel<BillingItem> viewModel;

    protected abstract void onPurchaseUpdated(BillingItem item);

    protected abstract BillingStraregy createBillingStrategy();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFullScreenHelper.setFullScreen(AbstractSettings.isFullScreen());
        mFullScreenHelper.onCreate(this);
        getBillingViewModel().getPurchaseUpdatedEvents().observe
                (this, this::onPurchaseUpdated);
    }

    protected void requestPurchase(BillingItem item) {
        getBillingViewModel().requestPurchaseAsync(this, item);
    }

    protected BillingViewModel<BillingItem> getBillingViewModel() {
        if (viewModel == null) {
            // The factory ignores modelClass and always builds a BillingViewModel, so the
            // unchecked cast holds only because the request below asks for BillingViewModel.class.
            // ViewModelProvider calls create only when no model is stored for this activity, so a
            // configuration change keeps the existing model and strategy.
            ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
                @NonNull
                @Override
                public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                    return (T) new BillingViewModel<>(AbstractGameBillingActivity.this,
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
        getBillingViewModel().queryInventoryAsync();

        // The setting is read again on every resume, so a change made while paused takes effect.
        // The helper is then told the window has focus, as the real focus callback would.
        mFullScreenHelper.setFullScreen
                (AbstractSettings.isFullScreen());
        mFullScreenHelper.onWindowFocusChanged(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mFullScreenHelper.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Replacing the context before super means the activity is built on whatever context
        // LocaleManager returns.
        base = LocaleManager.maybeUpdateLanguage(base);

        super.attachBaseContext(base);
    }
}
