/*
 * Shows one tournament city picked through an intent extra and lets the player start a tournament
 * game there. A caller builds StartParams with setCityId. onCreate reads the id back, looks the
 * City up in CityManager, decodes its image and hands both to LevelDetailsLayout. onResume
 * refreshes the start button, and a click on it opens the game creation fragment. onGameCreated
 * then closes the screen with RESULT_OK. The decoded bitmap belongs to this activity and is
 * recycled in onDestroy.
 */
package com.fendezo.ui.tour.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elterel.util.ActivityStartIntentWrapper;
import com.fendezo.core.game.Conventions;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.CreateGameFragment;
import com.fendezo.ui.game.CreateGameTask;
import com.fendezo.ui.tour.City;
import com.fendezo.ui.tour.CityManager;
import com.fendezo.ui.tour.view.LevelDetailsLayout;

public class LevelDetailsActivity extends FragmentActivity implements View.OnClickListener, CreateGameTask.Observer {
    private LevelDetailsLayout mLayout;
    private City mCity;
    /**
     * Decoded in onCreate from the city's image id and recycled in onDestroy.
     */
    private Bitmap mCityImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new LevelDetailsLayout(this);
        setContentView(mLayout);

        StartParams params = new StartParams(getIntent());
        mCity = CityManager.getInstance().get(params.getCityId());
        mCityImage = BitmapFactory.decodeResource(getResources(), mCity.imageId);

        mLayout.setCity(mCity);
        mLayout.setCityIcon(mCityImage);
        mLayout.setStartListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view lets go of the bitmap before it is recycled, so the layout never tries to draw
        // a recycled bitmap, which Android rejects.
        mLayout.setCityIcon(null);
        mCityImage.recycle();
        mCityImage = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a city that opened while another screen was on
        // top now shows the start label.
        mLayout.updateActionButtonText(mCity.isAvailable());
    }

    @Override
    public void onClick(View v) {
        // The button can still fire for a closed city; this check makes such clicks do nothing.
        if (mCity.isAvailable()) {
            startLevel();
        }
    }

    private void startLevel() {
        // Tournament games save under the tour directory and take style, conventions and pool
        // length from stored preferences; the layout's pool spinner writes the pool length there.
        new CreateGameFragment.Builder(CommonHelper.TOUR_SAVE_DIR)
            .setConventions(new Conventions(PrefSettings.getGameStyle(), PrefSettings.getConventionsProvider()))
            .setPoolLength(PrefSettings.getPoolLength())
            .setTournament(true)
            .setCityId(mCity.id)
            .show(this);
    }

    @Override
    public void onGameCreated() {
        setResult(RESULT_OK);
        finish();
    }

    public static class StartParams extends ActivityStartIntentWrapper {
        private static final String KEY_CITY = "KEY_CITY";

        public StartParams(Activity activity) {
            super(activity, LevelDetailsActivity.class);
        }

        StartParams(Intent intent) {
            super(intent);
        }

        int getCityId() {
            // Falls back to 0 when the extra was never set.
            return mIntent.getIntExtra(KEY_CITY, 0);
        }

        public StartParams setCityId(int id) {
            mIntent.putExtra(KEY_CITY, id);
            return this;
        }
    }

}
