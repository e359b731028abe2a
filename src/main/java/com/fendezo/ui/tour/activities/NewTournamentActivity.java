/*
 * Lists the tournament levels on a scrolling map and returns the one the player taps. onCreate
 * builds a hidden TournamentScrollView with back and help buttons, plus a banner ad when this is
 * not the full version. The Loader decodes the map background, the shadow and every city image on
 * a background thread and passes them to the scroll view in two progress stages. onRefreshUI
 * re-reads the unlocked levels, restores the saved scroll position and only then reveals the view.
 * The chosen city goes back to the caller as a Result holding its id, and the scroll position is
 * kept in activity preferences between visits.
 */
package com.fendezo.ui.tour.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.elterel.activity.AbstractGameActivity;
import com.elterel.ad.AdManager;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.util.ActivityResultIntentWrapper;
import com.google.android.gms.ads.AdSize;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.assets.HelpPages;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.tour.CityManager;
import com.fendezo.ui.tour.view.TournamentLevelView;
import com.fendezo.ui.tour.view.TournamentScrollView;

public class NewTournamentActivity extends AbstractGameActivity {

    /**
     * Preference key for the scroll offset, written in onPause and read back in onRefreshUI.
     */
    private static final String KEY_SCROLL_POS = "KEY_SCROLL_POS";

    private final CityManager mCityManager;
    private TournamentScrollView mScrollView;
    /**
     * Last available level id seen; onRefreshUI compares it with the stored value to decide
     * whether the level views need rebuilding.
     */
    private int mLastLevelId;
    private AdManager mAdManager;

    public static class Result extends ActivityResultIntentWrapper {
        private static final String KEY_CITY = "KEY_CITY";

        public Result(Intent intent) {
            super(intent);
        }
        public Result() {
        }

        public int getCityId() {
            // Returns 0 when the result carries no city.
            return mIntent.getIntExtra(KEY_CITY, 0);
        }

        Result setCityId(int id) {
            mIntent.putExtra(KEY_CITY, id);
            return this;
        }
    }

    public NewTournamentActivity() {
        mCityManager = CityManager.getInstance();
    }

    @Override
    protected ViewGroup createRootLayout() {
        return new AbstractGameLayout(this);
    }

    @Override
    protected Loader createBackgroundLoader() {
        // The loader fills this scroll view with the bitmaps it decodes, using the city list from
        // the manager.
        return new Loader(mScrollView, mCityManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLastLevelId = PrefSettings.getLastAvailableLevelId();
        mScrollView = new TournamentScrollView(this);
        mScrollView.setLevelSelectedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TournamentLevelView levelView = (TournamentLevelView) v;
                // The tapped view is cast to TournamentLevelView, and its city id becomes the
                // activity result for the caller.
                setResult(RESULT_OK, new Result().setCityId(levelView.getCity().id).getIntent());
                finish();
            }
        });
        // Stays invisible until onRefreshUI has applied the saved scroll position, so the map
        // never shows at the wrong offset first.
        mScrollView.setVisibility(View.INVISIBLE);
        // Coordinates are in the root layout's 1280 by 800 basic space, so the scroller covers the
        // whole screen.
        getRootLayout().addView(mScrollView, new AbstractGameLayout.LayoutParams(0, 0, 1280, 800));
        if (!PrefSettings.isFullVersion()) {
            mAdManager = new AdManager(this, getRootLayout(), "ca-app-pub-0000000000000000/0000000000", AdSize.SMART_BANNER);
            mAdManager.show(new AbstractGameLayout.LayoutParams(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        AbstractGameLayout root = (AbstractGameLayout) getRootLayout();
        CommonHelper.addBackButton(root);
        CommonHelper.addHelpButton(root, HelpPages.JOURNEY);
    }

    @Override
    protected void onRefreshUI() {
        // refresh the levels when a new one became available
        int lastLevelId = PrefSettings.getLastAvailableLevelId();
        // Example: a level won elsewhere raises the stored id from 4 to 5. The ids differ, so the
        // scroll view refreshes once; on later resumes they match and nothing is rebuilt.
        if (mLastLevelId != lastLevelId) {
            mLastLevelId = lastLevelId;
            mScrollView.refresh();
        }

        // do not show the scroller at the beginning
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Runs as a posted message after the current UI work. With nothing saved yet, the
                // map starts at position 0.
                int scrollPos = getPreferences(Context.MODE_PRIVATE).getInt(KEY_SCROLL_POS, 0);
                mScrollView.setScrollPos(scrollPos);
                mScrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdManager != null) {
            mAdManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // The offset is saved only after loading finished, so a scroll view that was never filled
        // cannot overwrite the stored position.
        if (isLoaded()) {
            prefs.edit().putInt(KEY_SCROLL_POS, mScrollView.getScrollPos()).apply();
        }
        if (mAdManager != null) {
            mAdManager.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScrollView.release();
        if (mAdManager != null) {
            mAdManager.destroy();
        }
    }

    /**
     * Decodes the tournament artwork off the main thread in two stages, so the map backdrop can
     * appear before the city images are ready.
     */
    private static class Loader extends AbstractGameActivity.AbstractLoadingTaskCompat {

        private final TournamentScrollView mScrollView;
        private final CityManager mCityManager;
        private final SparseArray<Bitmap> mCityImages;
        private Bitmap mBackgroundBitmap;
        private Bitmap mShadowBitmap;

        public Loader(TournamentScrollView scrollView, CityManager cityManager) {
            mScrollView = scrollView;
            mCityManager = cityManager;
            // Capacity matches the city count, one entry per city.
            mCityImages = new SparseArray<>(mCityManager.count());
        }

        @Override
        protected Boolean doInBackground(Void... aVoid) {
            // Resources come from the application object, not from an activity.
            Resources res = PrefApplication.getInstance().getResources();

            // Cancellation is checked before each decode, so a cancelled load stops after at most
            // one more bitmap and returns false.
            if (isCancelled()) return false;
            mBackgroundBitmap = BitmapFactory.decodeResource(res, R.drawable.tournament_background);

            if (isCancelled()) return false;
            mShadowBitmap = BitmapFactory.decodeResource(res, R.drawable.tournament_shadow);
            if (isCancelled()) return false;

            // Stage 1: background and shadow are decoded and can be shown.
            publishProgress(1);

            for (int i = 0; i < mCityManager.count(); i++) {
                if (isCancelled()) return false;
                Bitmap resource = BitmapFactory.decodeResource(res, mCityManager.get(i).imageId);
                // Keys run from 0 to count - 1, the same values passed to CityManager.get.
                mCityImages.put(i, resource);
            }

            if (isCancelled()) return false;
            // Stage 2: every city image is decoded.
            publishProgress(2);
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread, so the scroll view is touched only here and never from
            // doInBackground.
            switch (values[0]) {
            case 1: mScrollView.setBackgrounds(mBackgroundBitmap, mShadowBitmap); break;
            case 2: mScrollView.setCities(mCityManager, mCityImages); break;
            }
        }
    }
}
