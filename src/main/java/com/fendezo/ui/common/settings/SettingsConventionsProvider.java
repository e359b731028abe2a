/*
 * Answers the game-rule questions of Conventions.Provider from the user's preferences, using one
 * preference key per rule. Yes/no rules come from either list or checkbox preferences, and enum
 * rules come from list preferences. No value is held here, so each getter call queries the adapter
 * again.
 */
package com.fendezo.ui.common.settings;

import com.elterel.application.UserSettingsAdapter;
import com.fendezo.R;
import com.fendezo.core.game.Conventions;

final class SettingsConventionsProvider implements Conventions.Provider {
    /**
     * PrefSettings.getConventionsProvider passes in a CachedUserSettingsAdapter, and every getter
     * reads through it.
     */
    private final UserSettingsAdapter mUserSettingsAdapter;

    public SettingsConventionsProvider(UserSettingsAdapter userSettingsAdapter) {
        mUserSettingsAdapter = userSettingsAdapter;
    }

    /**
     * No preference backs this rule; it is always reported as false.
     */
    @Override
    public boolean isBelievingDisabled() {
        return false;
    }

    /**
     * List-type yes/no rules use getListBoolean with a string-resource default, while checkbox
     * rules use getCheckBoxBoolean with a boolean-resource default. The key here is
     * pref_misere_control, not one matching the method name.
     */
    @Override
    public boolean getAutoWhistControl() {
        return mUserSettingsAdapter.getListBoolean(R.string.pref_misere_control, R.string.pref_misere_control_default);
    }

    @Override
    public boolean getStalingrad() {
        return mUserSettingsAdapter.getCheckBoxBoolean(R.string.pref_stalingrad, R.bool.pref_stalingrad_default);
    }

    @Override
    public boolean getGentlemanWhist() {
        return mUserSettingsAdapter.getListBoolean(R.string.pref_whist_gentleman, R.string.pref_whist_gentleman_default);
    }

    @Override
    public boolean getCheckedOnly10() {
        return mUserSettingsAdapter.getListBoolean(R.string.pref_whist_on_10, R.string.pref_whist_on_10_default);
    }

    /**
     * Reads the pref_buyout checkbox, so the key name differs from the method name.
     */
    @Override
    public boolean getAbandon3Allowed() {
        return mUserSettingsAdapter.getCheckBoxBoolean(R.string.pref_buyout, R.bool.pref_buyout_default);
    }

    @Override
    public boolean getCollectiveResponse() {
        return mUserSettingsAdapter.getListBoolean(R.string.pref_whist_responsibility, R.string.pref_whist_responsibility_default);
    }

    /**
     * Enum rules resolve to the given Conventions enum class; this one is stored under
     * pref_ace_trick.
     */
    @Override
    public Conventions.WidowTrickPrice getWidowTrickPrice() {
        return mUserSettingsAdapter.getListEnum(Conventions.WidowTrickPrice.class, R.string.pref_ace_trick, R.string.pref_ace_trick_default);
    }

    @Override
    public boolean getFirstTurnDown() {
        return mUserSettingsAdapter.getListBoolean(R.string.pref_first_move, R.string.pref_first_move_default);
    }

    @Override
    public Conventions.Progression getProgression() {
        return mUserSettingsAdapter.getListEnum(Conventions.Progression.class, R.string.pref_progression, R.string.pref_progression_default);
    }

    @Override
    public Conventions.RaspasSliding getRaspasSliding() {
        // Read from pref_deal_after_all_passes. Note that getRaspasExit uses pref_exit while
        // getRemiseExitAllowed uses pref_exit_on_all_passes, which are two separate keys.
        return mUserSettingsAdapter.getListEnum(Conventions.RaspasSliding.class, R.string.pref_deal_after_all_passes, R.string.pref_deal_after_all_passes_default);
    }

    @Override
    public Conventions.RaspasExit getRaspasExit() {
        return mUserSettingsAdapter.getListEnum(Conventions.RaspasExit.class, R.string.pref_exit, R.string.pref_exit_default);
    }

    @Override
    public boolean getRemiseExitAllowed() {
        return mUserSettingsAdapter.getCheckBoxBoolean(R.string.pref_exit_on_all_passes, R.bool.pref_exit_on_all_passes_default);
    }

    @Override
    public Conventions.JumpBid getJumpBid() {
        return mUserSettingsAdapter.getListEnum(Conventions.JumpBid.class, R.string.pref_jump_bid, R.string.pref_jump_bid_default);
    }

    @Override
    public Conventions.DealSharpness getDealSharpness() {
        return mUserSettingsAdapter.getListEnum(Conventions.DealSharpness.class, R.string.pref_sharpness, R.string.pref_sharpness_default);
    }

}
