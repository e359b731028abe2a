/*
 * Wraps an activity result Intent and reads and writes a game's outcome as Intent extras under
 * fixed keys: status, win flag, score and city id. mIntent comes from ActivityResultIntentWrapper.
 * Setters return this so calls can chain. Getters return a default when an extra is absent.
 */
package com.fendezo.ui.common;

import android.content.Intent;

import com.elterel.util.ActivityResultIntentWrapper;

public class GameResult extends ActivityResultIntentWrapper {

    private static final String KEY_FINISHED    = "KEY_FINISHED";

    private static final String KEY_WINNER      = "KEY_WINNER";

    private static final String KEY_SCORE       = "KEY_SCORE";

    private static final String KEY_CITY        = "KEY_CITY";

    /**
     * Values stored under KEY_FINISHED. Any other int read back is returned as it is.
     */
    public static final int STATUS_ERROR        = -1;

    public static final int STATUS_NOT_FINISHED = 0;

    public static final int STATUS_FINISHED     = 1;

    public GameResult(Intent intent) {
        super(intent);
    }

    public GameResult() {
    }

    public int getStatus() {
        // An Intent without this extra reads as STATUS_NOT_FINISHED rather than STATUS_ERROR.
        return mIntent.getIntExtra(KEY_FINISHED, STATUS_NOT_FINISHED);
    }

    public GameResult setStatus(int status) {
        mIntent.putExtra(KEY_FINISHED, status);
        return this;
    }

    public boolean isWinner() {
        return mIntent.getBooleanExtra(KEY_WINNER, false);
    }

    public GameResult setIsWinner(boolean isWinner) {
        mIntent.putExtra(KEY_WINNER, isWinner);
        return this;
    }

    public int getScore() {
        // Absent score reads as 0, which getResult also returns.
        return mIntent.getIntExtra(KEY_SCORE, 0);
    }

    public GameResult setScore(int score) {
        mIntent.putExtra(KEY_SCORE, score);
        return this;
    }

    public int getCityId() {
        return mIntent.getIntExtra(KEY_CITY, 0);
    }

    public GameResult setCityId(int cityId) {
        mIntent.putExtra(KEY_CITY, cityId);
        return this;
    }

    /**
     * Alias for the score. It is final, so subclasses cannot make it differ from getScore.
     */
    public final int getResult() {
        return getScore();
    }
}
