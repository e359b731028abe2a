/*
 * Settings screen for the user preferences that tells its caller whether any display-affecting
 * setting changed. Every change clears PrefSettings' cached user settings. finish() returns
 * RESULT_OK only when one of the listed keys changed.
 */
package com.fendezo.ui.settings;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.elterel.activity.AbstractSettingsActivity;
import com.fendezo.R;
import com.fendezo.ui.common.settings.PrefSettings;

public class UserSettingsActivity extends AbstractSettingsActivity {
    /**
     * Once set, this stays true for the rest of the activity, so changing a key and then changing
     * it back still counts.
     */
    private boolean mSettingsChanged;

    @Override
    protected void onAddPreferences() {
        PreferenceManager.setDefaultValues(this, R.xml.userpreferences, false);
    }

    @Override
    protected void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        PrefSettings.clearUserSettingsCache();
        // The key can be null, so it is checked first; keys outside this list only invalidate the
        // cache.
        if (key != null && (key.equals(getResources().getString(R.string.pref_card_order)) ||
                key.equals(getResources().getString(R.string.pref_suit_order)) ||
                key.equals(getResources().getString(R.string.pref_keep_screen_on)) ||
                key.equals(getResources().getString(R.string.pref_full_screen)) ||
                key.equals(getResources().getString(R.string.pref_turn_action)) ||
                key.equals(getResources().getString(R.string.pref_screen_orientation)) ||
                key.equals(getResources().getString(R.string.pref_animation_timeout)))) {
            mSettingsChanged = true;
        }
    }

    @Override
    public void finish() {
        if (mSettingsChanged) {
            // Otherwise the result is left as it was, which defaults to RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected String getSettingsName() {
        return PrefSettings.PREFERENCES_NAME;
    }

    @Override
    protected int[] getSettingsResources() {
        return new int[]{R.xml.userpreferences};
    }
}
