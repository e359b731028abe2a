/*
 * Base preference screen that keeps its values in one named shared preferences file and shows each
 * preference's current value as its summary. Subclasses add their preferences in onAddPreferences.
 * Summaries are filled once after that and refreshed on each change through the listener
 * registered in onCreate and removed in onDestroy.
 */
package com.fendezo.ui.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public abstract class AbstractSettingsActivity extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	protected abstract void onAddPreferences();
	
	@SuppressWarnings("deprecation")
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		AbstractGameActivity.setProperOrientation(this);
		super.onCreate(savedInstanceState);
		// The name is set before onAddPreferences so the added preferences read and write this
		// file rather than the default one.
		getPreferenceManager().setSharedPreferencesName("com.fendezo.settings.DEFAULT");
		final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		prefs.registerOnSharedPreferenceChangeListener(this);
		onAddPreferences();
		// Only keys already stored get a summary here; a preference with no saved value keeps its
		// own summary until first changed.
		for (final String key : prefs.getAll().keySet())
			updatePrefSummary(key);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updatePrefSummary(key);
	}
	
	private void updatePrefSummary(String key) {
		final Preference pref = findPreference(key);
		// Check boxes keep their summaries; edit-text preferences show their text, list
		// preferences their selected entry, and any other type gets an empty summary.
		if (pref != null && !CheckBoxPreference.class.isInstance(pref)) {
			String summary = "";
			if (EditTextPreference.class.isInstance(pref)) {
				summary = ((EditTextPreference) pref).getText();
			} else if (ListPreference.class.isInstance(pref)) {
				summary = String.valueOf(((ListPreference) pref).getEntry());
			}
			pref.setSummary(summary);
		}
	}
}
