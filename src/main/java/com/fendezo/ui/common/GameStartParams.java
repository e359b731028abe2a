/*
 * Builds or reads the Intent that starts GameActivity, carrying a save directory and a tournament
 * flag as extras. The Activity constructor targets GameActivity for a new start. The Intent
 * constructor wraps a received Intent for reading. Setters return this so they chain.
 */
package com.fendezo.ui.common;

import android.app.Activity;
import android.content.Intent;

import com.elterel.util.ActivityStartIntentWrapper;
import com.fendezo.ui.game.GameActivity;

public class GameStartParams extends ActivityStartIntentWrapper {

    private static final String KEY_DIRECTORY = "KEY_DIRECTORY";

    private static final String KEY_IS_TORNAMENT = "KEY_IS_TORNAMENT";

    public GameStartParams(Activity caller) {
        super(caller, GameActivity.class);
    }

    public GameStartParams(Intent intent) {
        super(intent);
    }

    public String getDirectory() {
        // Returns null when no directory was set.
        return mIntent.getStringExtra(KEY_DIRECTORY);
    }

    public GameStartParams setDirectory(String dir) {
        mIntent.putExtra(KEY_DIRECTORY, dir);
        return this;
    }

    public boolean isTournament() {
        // False when the extra is absent.
        return mIntent.getBooleanExtra(KEY_IS_TORNAMENT, false);
    }

    public GameStartParams setTournament(boolean isTournament) {
        mIntent.putExtra(KEY_IS_TORNAMENT, isTournament);
        return this;
    }
}
