/*
 * Binds to the Google Play in-app billing service while the activity is started, checks that
 * in-app purchases are supported, and queries owned purchases while the activity is resumed.
 * Results from the purchase flow and from the inventory query both pass through handlePurchase,
 * which toggles the full-version flag with a coin adjustment or hands coin packs to a background
 * consume that credits coins once it succeeds. A lock guards the service reference shared by the
 * connection callbacks and the two AsyncTasks, which hold the activity only weakly. Subclasses
 * learn of changes through onPurchased and onPurchaseUpdated.
 */
package com.fendezo.ui.common.billing;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.fendezo.R;
import com.fendezo.ui.common.AbstractGameActivity;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.PrefSettings;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractGameBillingActivity extends AbstractGameActivity implements
        BillingSupport {

	private static final String APP_PUBLIC_KEY = "YOUR_PLAY_LICENSE_PUBLIC_KEY";

	static {
		// Turns on logging in the three billing helpers once, when the class loads, for every
		// subclass.
		QueryPurchasesHelper.enableLogging(true);
		PurchaseResult.enableLogging(true);
		Utils.enableLogging(true);
	}

	/**
	 * Serialises use of mService between the connection callbacks and the background tasks, so a
	 * task never has the reference cleared under it mid-call.
	 */
	private final Lock mServiceAccessLock = new ReentrantLock();

	private IInAppBillingService mService;
	/**
	 * Volatile because the background tasks read these flags off the main thread.
	 */
	private volatile boolean mBound;
	private volatile boolean mBillingOk;
	/**
	 * True between onResume and onPause; queries and consumes start only while it is set.
	 */
	private boolean mResumed;
	private AsyncQueryInventory mAsyncQueryInventory;
	private AsyncConsumePurchase mAsyncConsumePurchase;

	protected abstract void onPurchased(BillingItem billingItem);

	protected abstract void onPurchaseUpdated(BillingItem billingItem);

	/**
	 * Warns instead of launching when billing was not confirmed supported, or when the launch call
	 * reports failure.
	 */
	protected void requestPurchase(final BillingItem billingItem) {
		if (mBillingOk) {
			if (!Utils.launchInAppPurchase(this, mService, getPackageName(), billingItem.id)) {
				CommonHelper.showWarning(this, R.string.billing_unable_to_buy);
			}
		} else {
			CommonHelper.showWarning(this, R.string.billing_not_supported);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binds only if some installed app resolves the billing intent; without a match billing
		// stays off.
		final Intent serviceIntent = new Intent(
		        "com.android.vending.billing.InAppBillingService.BIND");
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> infoList = pm.queryIntentServices(serviceIntent, 0);
		if (!infoList.isEmpty()) {
			bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels pending work and unbinds so nothing touches the service after onStop; clearing
		// mBillingOk makes requestPurchase warn until the next bind.
		if (mAsyncQueryInventory != null) {
			mAsyncQueryInventory.cancel(true);
			mAsyncQueryInventory = null;
		}
		if (mAsyncConsumePurchase != null) {
			mAsyncConsumePurchase.cancel(true);
			mAsyncConsumePurchase = null;
		}
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
			mBillingOk = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		// Either this call or the one in onServiceConnected starts the query, whichever runs once
		// both mResumed and mBillingOk are true.
		queryInventoryAsync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// acquire returns null for results that are not purchase results, and those go to the
		// superclass.
		final PurchaseResult purchaseResult = PurchaseResult.acquire(requestCode, resultCode, data);
		if (purchaseResult != null) {
			// getPurchase checks the result against the public key; a null purchase or an unknown
			// SKU is ignored.
			final Purchase purchase = purchaseResult.getPurchase(APP_PUBLIC_KEY);
			if (purchase != null) {
				final BillingItem billingItem = BillingItem.valueById(purchase.getSku());
				if (billingItem != null) {
					if (handlePurchase(billingItem, purchase)) {
						onPurchased(billingItem);
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void queryInventoryAsync() {
		// At most one query runs at a time; the field is cleared when a query delivers an
		// inventory.
		if (mBillingOk && mResumed && mAsyncQueryInventory == null) {
			mAsyncQueryInventory = new AsyncQueryInventory(this);
			mAsyncQueryInventory.execute();
		}
	}

	private void consumeAsync(final Purchase purchase) {
		if (mBillingOk && mResumed && mAsyncConsumePurchase == null) {
			mAsyncConsumePurchase = new AsyncConsumePurchase(this);
			mAsyncConsumePurchase.execute(purchase);
		}
	}

	/**
	 * Returns true only when the full version is newly granted, the only case that triggers
	 * onPurchased. State 0 sets the flag and adds 2000 coins net (2500 minus 500), so 1000 becomes
	 * 3000; any other state clears a set flag and takes the same 2000 back. Coin packs in state 0
	 * are consumed, and their coins arrive later in onConsumeFinished.
	 */
	private boolean handlePurchase(final BillingItem billingItem, final Purchase purchase) {
		if (purchase.getPurchaseState() == 0) {
			if (billingItem == BillingItem.FULL_VERSION) {
				if (!PrefSettings.isFullVersion()) {
					final long balanceBefore = PrefSettings.getCoinsCount();
					PrefSettings.setFullVersion(true);
					PrefSettings.setCoinsCount(balanceBefore + 2500 - 500);
					onPurchaseUpdated(billingItem);
					Toast.makeText(this, R.string.billing_premium_purchased, Toast.LENGTH_LONG)
					        .show();
					return true;
				}
			} else {
				if (billingItem.coinsCount != 0) {
					consumeAsync(purchase);
				}
			}
		} else {
			if (billingItem == BillingItem.FULL_VERSION) {
				if (PrefSettings.isFullVersion()) {
					final long balanceBefore = PrefSettings.getCoinsCount();
					PrefSettings.setFullVersion(false);
					PrefSettings.setCoinsCount(balanceBefore - 2500 + 500);
					onPurchaseUpdated(billingItem);
					Toast.makeText(this, R.string.billing_premium_not_purchased, Toast.LENGTH_LONG)
					        .show();
				}
			}
		}
		return false;
	}

	/**
	 * Credits the pack's coins, e.g. 5000 for the small pack, only after the store confirmed the
	 * consume.
	 */
	private void onConsumeFinished(final Purchase purchase) {
		final BillingItem billingItem = BillingItem.valueById(purchase.getSku());
		if (billingItem != null) {
			if (billingItem.coinsCount > 0) {
				final long balanceBefore = PrefSettings.getCoinsCount();
				PrefSettings.setCoinsCount(balanceBefore + billingItem.coinsCount);
				onPurchaseUpdated(billingItem);
				Toast.makeText(this,
						getString(R.string.billing_coins_purchased, billingItem.coinsCount),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private static class AsyncConsumePurchase extends AsyncTask<Purchase, Void, Purchase> {

		private final WeakReference<AbstractGameBillingActivity> mActivity;

		public AsyncConsumePurchase(AbstractGameBillingActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		protected Purchase doInBackground(Purchase... params) {
			// Uses only the first argument; a missing argument, cancellation, lost activity or
			// disabled billing all yield null, which onPostExecute ignores.
			final Purchase purchase = params != null && params.length > 0 ? params[0] : null;
			if (!isCancelled() && purchase != null) {
				final AbstractGameBillingActivity activity = mActivity.get();
				if (activity != null && activity.mBillingOk) {
					// Held for the whole consume call so onServiceDisconnected cannot null the
					// service meanwhile.
					activity.mServiceAccessLock.lock();
					try {
						if (activity.mService != null) {
							if (Utils.consumePurchase(activity.mService, activity.getPackageName(),
							        purchase)) {
								return purchase;
							}
						}
					} finally {
						activity.mServiceAccessLock.unlock();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Purchase purchase) {
			// Runs on the main thread, so updating preferences and clearing the task field here
			// needs no lock.
			if (!isCancelled()) {
				if (purchase != null) {
					final AbstractGameBillingActivity activity = mActivity.get();
					if (activity != null) {
						activity.onConsumeFinished(purchase);
						activity.mAsyncConsumePurchase = null;
					}
				}
			}
		}

	}

	private static class AsyncQueryInventory extends AsyncTask<Void, Void, Inventory> {

		private final WeakReference<AbstractGameBillingActivity> mActivity;

		public AsyncQueryInventory(AbstractGameBillingActivity activity) {
			mActivity = new WeakReference<AbstractGameBillingActivity>(activity);
		}

		@Override
		protected Inventory doInBackground(Void... params) {
			if (!isCancelled()) {
				final AbstractGameBillingActivity activity = mActivity.get();
				if (activity != null && activity.mBillingOk) {
					activity.mServiceAccessLock.lock();
					try {
						if (activity.mService != null) {
							final QueryPurchasesHelper helper = QueryPurchasesHelper
							        .forInAppPurchases(activity.mService, APP_PUBLIC_KEY,
							                activity.getPackageName());
							// Repeats requests until the helper reports it is finished; a failed
							// request or a cancel between requests abandons the query with null.
							do {
								if (!helper.request()) {
									return null;
								}
								if (isCancelled()) {
									return null;
								}
							} while (!helper.isFinished());
							return helper.getInventory();
						}
					} finally {
						activity.mServiceAccessLock.unlock();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Inventory inventory) {
			if (!isCancelled()) {
				if (inventory != null) {
					final AbstractGameBillingActivity activity = mActivity.get();
					if (activity != null) {
						// Each known item is looked up, so a full version absent from the
						// inventory leaves the flag unchanged, while one with a non-zero state
						// revokes it.
						for (final BillingItem billingItem : BillingItem.values()) {
							final Purchase purchase = inventory.getPurchase(billingItem.id);
							if (purchase != null) {
								activity.handlePurchase(billingItem, purchase);
							}
						}
						activity.mAsyncQueryInventory = null;
					}
				}
			}
		}

	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Clears all service state under the lock so a running task sees either the old
			// service or null.
			mServiceAccessLock.lock();
			try {
				mBound = false;
				mBillingOk = false;
				mService = null;
			} finally {
				mServiceAccessLock.unlock();
			}
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			mServiceAccessLock.lock();
			try {
				mService = IInAppBillingService.Stub.asInterface(iBinder);
				mBound = true;
				// Support is checked while holding the lock; the query starts only after the lock
				// is released.
				mBillingOk = Utils.areInAppPurchasesSupported(mService, getPackageName());
			} finally {
				mServiceAccessLock.unlock();
			}
			if (mBillingOk) {
				queryInventoryAsync();
			}
		}
	};

}
