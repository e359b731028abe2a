package com.elterel.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.elterel.application.AbstractSettings;

/**
 * Settings screen: the preferences of getSettingsResources, in that order, stored in the
 * preferences file getSettingsName. List and text preferences show their value as summary.
 */
public abstract class AbstractSettingsActivity extends FragmentActivity {
    /**
     * Called once the preferences file is chosen, before the preferences are added.
     */
    protected abstract void onAddPreferences();

    protected abstract String getSettingsName();

    protected abstract int[] getSettingsResources();

    /**
     * Called after each change of a stored preference while the screen is shown.
     */
    protected void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.maybeUpdateLanguage(newBase));
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            final AbstractSettingsActivity activity = (AbstractSettingsActivity) requireActivity();
            getPreferenceManager().setSharedPreferencesName(activity.getSettingsName());
            activity.onAddPreferences();
            for (int resId : activity.getSettingsResources()) {
                addPreferencesFromResource(resId);
            }
            setSummaryProviders(getPreferenceScreen());
        }

        private static void setSummaryProviders(PreferenceGroup group) {
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                final Preference pref = group.getPreference(i);
                if (pref instanceof PreferenceGroup) {
                    setSummaryProviders((PreferenceGroup) pref);
                } else if (pref instanceof ListPreference) {
                    pref.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
                } else if (pref instanceof EditTextPreference) {
                    pref.setSummaryProvider(EditTextPreference.SimpleSummaryProvider.getInstance());
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Settings read through the cached adapter (e.g. the game style) see the change.
            AbstractSettings.clearUserSettingsCache();
            ((AbstractSettingsActivity) requireActivity()).onSharedPreferenceChanged(sharedPreferences, key);
        }
    }
}
