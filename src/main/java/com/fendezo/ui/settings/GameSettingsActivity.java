/*
 * Settings screen for the game preferences: it applies the defaults from R.xml.preferences without
 * overwriting values already set, and shows that resource under PrefSettings' preference name.
 */
package com.fendezo.ui.settings;

import androidx.preference.PreferenceManager;

import com.elterel.activity.AbstractSettingsActivity;
import com.fendezo.R;
import com.fendezo.ui.common.settings.PrefSettings;

public class GameSettingsActivity extends AbstractSettingsActivity {
    @Override
    protected void onAddPreferences() {
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    @Override
    protected final String getSettingsName() {
        return PrefSettings.PREFERENCES_NAME;
    }

    @Override
    protected int[] getSettingsResources() {
        return new int[]{R.xml.preferences};
    }
}
