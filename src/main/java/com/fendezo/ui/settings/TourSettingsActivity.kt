package com.fendezo.ui.settings

import androidx.preference.PreferenceManager

import com.fendezo.R

class TourSettingsActivity : GameSettingsActivity() {
    override fun onAddPreferences() {
        // With readAgain true, the convention defaults are written for any keys that are
        // still unset.
        super.onAddPreferences()
        PreferenceManager.setDefaultValues(this, R.xml.conventions, true)
    }

    override fun getSettingsResources(): IntArray {
        val settingsResources = super.getSettingsResources()
        val conventionsId = R.xml.conventions
        // Conventions come first, ahead of the base activity's settings resources.
        return intArrayOf(conventionsId) + settingsResources
    }
}
