/*
 * Gives game screens a shared lifecycle built around one optional background loading task. The
 * task keeps a weak link to its activity: before it runs it calls backgroundLoadingStarted, which
 * shows a reference-counted progress bar. When it ends it calls backgroundLoadingEnded, or on a
 * null or false result shows an out-of-memory toast and closes the screen. Across a configuration
 * change the running task is handed to the new instance through the non-configuration instance and
 * reattached in onCreate. onStart creates a task only when nothing is loaded or loading.
 */
package com.elterel.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elterel.R;
import com.elterel.application.AbstractSettings;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.layout.AbstractScalableLayout;
import com.elterel.util.FullScreenHelper;

import java.lang.ref.WeakReference;

public abstract class AbstractGameActivity extends Activity {
    private static final String TAG = AbstractGameActivity.class.getSimpleName();
    private static final boolean LOG = false;

    /**
     * Fixes Progress to Integer and Result to Boolean, so returning false from doInBackground is
     * reported as a failure by onPostExecute.
     */
    public static abstract class AbstractLoadingTaskCompat extends AbstractLoadingTask<Integer, Boolean> {
    }

    public static abstract class AbstractLoadingTask<Progress, Result> extends AsyncTask<Void, Progress, Result> {
        /**
         * Weak, so a task that outlives its activity does not keep it alive; setOwner replaces it
         * when a recreated activity takes over a retained task.
         */
        private WeakReference<AbstractGameActivity> mOwner;

        void setOwner(AbstractGameActivity owner) {
            mOwner = new WeakReference<AbstractGameActivity>(owner);
        }

        /**
         * Final, so subclasses cannot skip telling the owner that loading began; with no owner it
         * does nothing.
         */
        @Override
        protected final void onPreExecute() {
            AbstractGameActivity owner = null;
            if (mOwner != null)
                owner = mOwner.get();
            if (owner != null)
                owner.backgroundLoadingStarted(this);
        }

        @Override
        protected void onPostExecute(Result result) {
            AbstractGameActivity owner = null;
            if (mOwner != null)
                owner = mOwner.get();
            if (owner == null)
                return;

            // Failure means a null result of any type or a Boolean false; every other non-null
            // result counts as success.
            if (result == null ||
                    (result instanceof Boolean && !((Boolean) result))) {
                owner.showToast(R.string.out_of_memory_error_message);
                // Disabling the root blocks input during the 500 ms before the activity finishes.
                owner.mRootLayout.setEnabled(false);
                // Finish the activity shortly after the error message is shown
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The weak reference is read again because the activity may have been
                        // collected or replaced during the delay.
                        AbstractGameActivity owner = null;
                        if (mOwner != null)
                            owner = mOwner.get();
                        if (owner != null)
                            owner.finish();
                    }
                }, 500);
            } else
                owner.backgroundLoadingEnded(this);
        }
    }

    private final FullScreenHelper mFullScreenHelper = new FullScreenHelper();
    /**
     * The task this instance owns; it is also what gets retained across a configuration change,
     * and it is cleared once loading ends.
     */
    private AbstractLoadingTask<?, ?> mBackgroundLoader;
    private boolean mLoading;
    private boolean mLoaded;
    /**
     * Number of unmatched showProgressBar calls: only the first adds the bar and only the call
     * that brings it back to zero removes it. For example, show, show, hide leaves 1 and the bar
     * stays visible.
     */
    private int mProgressRequestsCount;
    private View mProgressBar;
    private ViewGroup mRootLayout;

    private WeakReference<Toast> mLastToast;

    /**
     * Returning null means there is no background work, and onStart then marks the screen loaded
     * at once.
     */
    protected AbstractLoadingTask createBackgroundLoader() {
        return null;
    }

    protected void onBackgroundLoadingFinished(AbstractLoadingTask loader) { }
    /*
     * Will be called when background loading AND UI is created
     */
    protected void onRefreshUI() { }

    protected final boolean isLoaded() { return mLoaded; }

    /**
     * The bar view is created only when getProgressBarPosition gives layout params; with null the
     * root is still disabled and the count still rises.
     */
    protected void showProgressBar() {
        mRootLayout.setEnabled(false);
        if (mProgressRequestsCount == 0) {
            mRootLayout.setEnabled(false);
            ViewGroup.LayoutParams lp = getProgressBarPosition();
            if (lp != null) {
                mProgressBar = new ProgressBar(this);
                mRootLayout.addView(mProgressBar, lp);
            }
        }
        mProgressRequestsCount++;
    }

    protected void hideProgressBar() {
        mProgressRequestsCount--;
        if (mProgressRequestsCount == 0) {
            mRootLayout.removeView(mProgressBar);
            mProgressBar = null;
            mRootLayout.setEnabled(true);
        }
    }

    /**
     * Only an AbstractGameLayout root gets centered params by default; any other root gets null
     * and so no bar view.
     */
    protected ViewGroup.LayoutParams getProgressBarPosition() {
        ViewGroup.LayoutParams lp = null;
        if (mRootLayout instanceof AbstractGameLayout)
            lp = AbstractGameLayout.alignCenter(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return lp;
    }

    protected final void backgroundLoadingStarted(AbstractLoadingTask loader) {
        // The identity check ignores callbacks from a task this instance no longer owns. The
        // !mLoading check stops a second showProgressBar when onCreate has already marked a
        // retained task as loading.
        if (mBackgroundLoader == loader && !mLoading) {
            mLoading = true;
            showProgressBar();
        }
    }

    /**
     * Order matters here: mLoaded is set before onRefreshUI so subclasses see isLoaded() as true
     * there. hideProgressBar comes last and balances the single show made at start.
     */
    protected final void backgroundLoadingEnded(AbstractLoadingTask loader) {
        if (mBackgroundLoader == loader && mLoading) {
            // If both loader and mBackgroundLoader are null, the finish hook is skipped but the
            // state still moves to loaded.
            if (mBackgroundLoader != null) {
                mBackgroundLoader = null;
                onBackgroundLoadingFinished(loader);
            }
            mLoaded = true;
            mLoading = false;
            onRefreshUI();
            hideProgressBar();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the running task to the next instance; this is null once loading has finished or
        // when there was none.
        return mBackgroundLoader;
    }

    public final ViewGroup getRootLayout() { return mRootLayout; }

    @Deprecated
    protected ViewGroup createRootLayout() {
        return null;
    }

    /**
     * Create root layout and set it as the content view via #setContentView().
     * Uses createRootLayout() by default. Override when overriding createRootLayout() is inappropriate.
     *
     * @return a root view group
     */
    protected ViewGroup onSetLayout() {
        ViewGroup rootLayout = createRootLayout();
        if (rootLayout != null)
            setContentView(rootLayout);
        return rootLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mFullScreenHelper.setFullScreen(AbstractSettings.isFullScreen());
        mFullScreenHelper.onCreate(this);

        super.onCreate(savedInstanceState);

        // The root has to exist before a retained task is reattached below, because
        // backgroundLoadingStarted shows the progress bar on it.
        mRootLayout = onSetLayout();

        // A retained task will not run onPreExecute again, so this instance takes ownership and
        // marks loading itself.
        mBackgroundLoader = (AbstractLoadingTask) getLastNonConfigurationInstance();
        if (mBackgroundLoader != null) {
            mBackgroundLoader.setOwner(this);
            backgroundLoadingStarted(mBackgroundLoader);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A retained task leaves mLoading true, so no second task is started for the same load.
        if (/* Can start a new task? */!mLoaded && !mLoading) {
            mBackgroundLoader = createBackgroundLoader();
            if (mBackgroundLoader != null) {
                mBackgroundLoader.setOwner(this);
                // Runs on the shared thread pool rather than AsyncTask's default serial executor.
                mBackgroundLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mLoaded = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After the first load, every resume refreshes the UI; the first refresh comes from
        // backgroundLoadingEnded instead.
        if (mLoaded)
            onRefreshUI();

        mFullScreenHelper.setFullScreen(AbstractSettings.isFullScreen());
        mFullScreenHelper.onWindowFocusChanged(true);
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // The task is cancelled only when the activity is really finishing; during a configuration
        // change it keeps running for the next instance.
        if (/* Will not be recreated? */isFinishing()
                && mBackgroundLoader != null && mBackgroundLoader.getStatus() != AsyncTask.Status.FINISHED)
            mBackgroundLoader.cancel(true);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mFullScreenHelper.onWindowFocusChanged(hasFocus);
    }

    public void showToast(int resId) {
        showToast(getResources().getText(resId));
    }

    /**
     * The previous toast is cancelled so a new message replaces it at once instead of queueing
     * behind it.
     */
    public void showToast(CharSequence text) {
        if (mLastToast != null) {
            Toast toast = mLastToast.get();
            if (toast != null)
                toast.cancel();
        }
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        mLastToast = new WeakReference<Toast>(toast);
        toast.show();
    }

    /**
     * User interface is initially designed for a 1280*800 screen.
     * Return factor for scaling up this interface to the physical screen size.
     */
    public static float computeScaleFactor(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // The long side is compared with the base width and the short side with the base height,
        // whatever the orientation, and the smaller ratio is kept so the scaled UI fits both ways.
        // For example, a screen whose long side is 1.5 times the base width and whose short side
        // is 1.35 times the base height gets 1.35.
        return Math.min(Math.max(screenWidth, screenHeight) / AbstractScalableLayout.BASIC_SCREEN_WIDTH, Math.min(screenWidth, screenHeight) / AbstractScalableLayout.BASIC_SCREEN_HEIGHT);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleManager.maybeUpdateLanguage.
        super.attachBaseContext(LocaleManager.maybeUpdateLanguage(newBase));
    }
}
