/*
 * Base activity that fixes landscape orientation, optionally goes full screen, installs a scaling
 * root layout and runs an optional background loading task before the UI is refreshed. On the
 * first resume createBackgroundLoader supplies an AsyncTask. Its onPreExecute calls
 * backgroundLoadingStarted, which disables the root and shows a centered spinner. A successful
 * onPostExecute calls backgroundLoadingEnded, which marks the screen loaded, refreshes it and then
 * runs onBackgroundLoadingFinished, while a failed load shows a toast and finishes the activity.
 * The two loading flags keep later resumes from starting the loader again.
 */
package com.fendezo.ui.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fendezo.ui.wrappers.Analytics;

import java.lang.ref.WeakReference;

public abstract class AbstractGameActivity extends Activity {
	private static final String TAG = "AbstractGameActivity";
	
	private ProgressBar mProgressBar;
	private boolean mLoading;
	private boolean mLoaded;
	/**
	 * The task this activity currently owns; callbacks from any other task are ignored, and the
	 * field is cleared once loading ends.
	 */
	private AbstractLoadingTask mBackgroundLoader;
	private AbstractGameLayout mRootLayout;
	private boolean mFullScreen;
	/**
	 * Held weakly so the activity does not keep an old toast alive; it is read only to cancel that
	 * toast when a new one is shown.
	 */
	private WeakReference<Toast> mLastToast;

	protected final boolean isLoading() {
		return mLoading;
	}
	
	protected final boolean isLoaded() {
		return mLoaded;
	}

	protected final void backgroundLoadingStarted(AbstractLoadingTask loader) {
		// The guard accepts only the current loader and only once, so repeated calls never add a
		// second spinner.
		if (mBackgroundLoader == loader && !mLoading) {
			mLoading = true;
			mRootLayout.setEnabled(false);
			mProgressBar = new ProgressBar(this);			
			mRootLayout.addView(mProgressBar, AbstractGameLayout.alignCenter(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	
	protected final void backgroundLoadingEnded(AbstractLoadingTask loader) {
		if (mBackgroundLoader == loader && mLoading) {
			mLoaded = true;
			mLoading = false;
			// onRefreshUI runs after mLoaded is set, so subclasses see isLoaded() as true while
			// refreshing.
			onRefreshUI();
			mRootLayout.removeView(mProgressBar);
			mProgressBar = null;
			mRootLayout.setEnabled(true);
			if (mBackgroundLoader != null) {
				mBackgroundLoader = null;
				// runOnUiThread runs the hook at once when already on the UI thread, as it is when
				// called from onPostExecute, after the loader reference is cleared.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onBackgroundLoadingFinished();
					}
				});
			}
		}
	}
	
    /**
     * API levels above 8 get sensor landscape, which lets the screen follow both landscape
     * directions; older ones get fixed landscape. AbstractSettingsActivity calls this too.
     */
    static final void setProperOrientation(Activity activity) {
    	activity.setRequestedOrientation(
    		(Build.VERSION.SDK_INT > 8
    			? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    			: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
    }	
	
	protected AbstractGameLayout createRootLayout() {
		return new AbstractGameLayout(this);
	}
	
	/**
	 * Subclasses return a new task to load data; the default null makes the screen count as loaded
	 * on the first resume.
	 */
	protected AbstractLoadingTask createBackgroundLoader() {
		return null;
	}
	
	protected void onBackgroundLoadingFinished() {}
	
	protected void onRefreshUI() {}
	
	protected final AbstractGameLayout getRootLayout() {
		return mRootLayout;
	}
	
	public boolean isFullScreen() {
		return mFullScreen;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate(): " + getClass().getName());	               
        setProperOrientation(this);
		// Window flags are set before super.onCreate and setContentView so the full-screen window
		// exists before content is attached.
		if (PrefSettings.isFullScreen()) {			
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	mFullScreen = true;
		}
		super.onCreate(savedInstanceState);
		mRootLayout = createRootLayout();
		setContentView(mRootLayout);
	}
	
	@Override
	protected void onStart() {
		Log.d(TAG, "onStart(): " + getClass().getName());
		super.onStart();
		// The analytics session spans onStart to onStop.
		Analytics.startSession(this);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume(): " + getClass().getName());
		super.onResume();
		// Once mLoaded or mLoading is set, later resumes skip creating a loader; with no loader
		// the screen is marked loaded right away.
		if (!mLoaded && !mLoading) {
			mBackgroundLoader = createBackgroundLoader();
			if (mBackgroundLoader != null) {
				mBackgroundLoader.setOwner(this);
				mBackgroundLoader.execute();
			} else
				mLoaded = true;
		}
		// Each resume after loading refreshes the UI, while during loading the refresh comes from
		// backgroundLoadingEnded instead.
		if (mLoaded)
			onRefreshUI();
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause(): " + getClass().getName());
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop(): " + getClass().getName());
		super.onStop();
		Analytics.endSession(this);
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy(): " + getClass().getName());
		super.onDestroy();
		// cancel(true) interrupts the worker thread and, per AsyncTask, sends completion to
		// onCancelled instead of onPostExecute.
		if (mBackgroundLoader != null && mBackgroundLoader.getStatus() != AsyncTask.Status.FINISHED)
			mBackgroundLoader.cancel(true);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}	
	
	protected void showToast(int id) {
		showToast(getResources().getText(id));
	}

	protected void showToast(CharSequence text) {
		// Cancelling the previous toast, if still reachable, means rapid calls show only the
		// newest message.
		if (mLastToast != null) {
			final Toast toast = mLastToast.get();
			if (toast != null)
				toast.cancel();
		}
		final Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		mLastToast = new WeakReference<Toast>(toast);
		toast.show();
	}

	/**
	 * Background task whose UI-thread callbacks report to its owner, held weakly so a running task
	 * does not keep a destroyed activity alive. setOwner must run before execute, or onPreExecute
	 * finds no owner and no spinner appears.
	 */
	public static abstract class AbstractLoadingTask extends AsyncTask<Void, Integer, Boolean> {		
		private WeakReference<AbstractGameActivity> mOwner;
		
		void setOwner(AbstractGameActivity owner) {
			mOwner = new WeakReference<AbstractGameActivity>(owner);
		}		

		@Override
		protected final void onPreExecute() {
			final AbstractGameActivity activity = mOwner != null ? mOwner.get() : null;
			if (activity != null) {
				activity.backgroundLoadingStarted(this);
			}
		}
		
		@Override
		protected final void onPostExecute(Boolean result) {
			// A cancelled task does nothing here; a null or false result counts as failure.
			if (!isCancelled()) {				
				final AbstractGameActivity activity = mOwner != null ? mOwner.get() : null; 
				if (result != null && result) {
					if (activity != null && !isCancelled()) {
						activity.backgroundLoadingEnded(this);
					}
				} else {
					if (activity != null) {
						activity.showToast("Error loading data!");
						// On failure the root is disabled and the activity finishes 500 ms later.
						activity.mRootLayout.setEnabled(false);
						activity.mRootLayout.postDelayed(new Runnable() {
							public void run() {
								activity.finish();
							}
						}, 500);
					}
				}
			}
		}
	}
}
