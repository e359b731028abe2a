package com.fendezo.ui.settings

import androidx.preference.PreferenceManager

import com.fendezo.R

class TourSettingsActivity : GameSettingsActivity() {
    override fun onAddPreferences() {
        // With readAgain false, the convention defaults are only written if they were never
        // applied before.
        PreferenceManager.setDefaultValues(this, R.xml.conventions, false)
        super.onAddPreferences()
    }

    override fun getSettingsResources(): IntArray {
        val settingsResources = super.getSettingsResources()
        val conventionsId = R.xml.conventions
        // Conventions come first, ahead of the base activity's settings resources.
        return intArrayOf(conventionsId) + settingsResources
    }
}
