package com.fendezo.ui.common;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.elterel.billing.AbstractBillingStrategy;
import com.elterel.util.WarningDialogFragment;
import com.fendezo.R;
import com.fendezo.ui.common.settings.PrefSettings;

/**
 * Keeps the full-version flag as the billing client reports the purchase, and tells the user when
 * it changes or when nothing can be bought.
 */
public class BillingStrategy extends AbstractBillingStrategy<BillingItem> {
	private static final String WARNING_TAG = "billing_warning";

	/**
	 * Grants the full version for a purchased FULL_VERSION and revokes it otherwise. True only
	 * when the flag changed.
	 */
	@Override
	protected boolean onHandleOneTimePurchase(Context context, BillingItem item, boolean purchased) {
		if (item == BillingItem.FULL_VERSION && purchased != PrefSettings.isFullVersion()) {
			PrefSettings.setFullVersion(purchased);
			Toast.makeText(context, purchased ? R.string.billing_premium_purchased
					: R.string.billing_premium_not_purchased, Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}

	@Override
	protected void onUnableToBuy(FragmentActivity activity) {
		showWarning(activity, R.string.billing_unable_to_buy);
	}

	@Override
	protected void onBillingUnsupported(FragmentActivity activity) {
		showWarning(activity, R.string.billing_not_supported);
	}

	private static void showWarning(FragmentActivity activity, int textId) {
		WarningDialogFragment.newInstance(activity.getString(textId))
				.show(activity.getSupportFragmentManager(), WARNING_TAG);
	}

	@Override
	protected BillingItem[] getItems() {
		return BillingItem.values();
	}

	/**
	 * Nothing reads it: the billing client verifies purchases itself.
	 */
	@Override
	protected String getPublicKey() {
		return null;
	}
}
