/*
 * Gives typed, chainable access to the extras of a wrapped Intent that describe a finished game:
 * finished and winner flags, score, bid and city id. Setters write into the intent and return
 * this, and getters read it back, with false or 0 when an extra is missing. getResult and
 * getPenalty are not stored; they are computed from the score, bid and city id each time they are
 * called.
 */
package com.fendezo.ui.service;

import android.content.Intent;

import com.fendezo.ui.common.ActivityResultIntentWrapper;

public class FinishGameData extends ActivityResultIntentWrapper {

	private static final String KEY_FINISHED = "KEY_FINISHED";

	private static final String KEY_WINNER = "KEY_WINNER";

	private static final String KEY_SCORE = "KEY_SCORE";

	private static final String KEY_BID = "KEY_BID";

	private static final String KEY_CITY = "KEY_CITY";

    public FinishGameData() {
        super();
    }

    public FinishGameData(Intent i) {
        super(i);
    }

    public boolean isFinished() {
        return mIntent.getBooleanExtra(KEY_FINISHED, false);
    }

    public FinishGameData setFinished(boolean value) {
        mIntent.putExtra(KEY_FINISHED, value);
        return this;
    }

    public boolean isWinner() {
        return mIntent.getBooleanExtra(KEY_WINNER, false);
    }

    public FinishGameData setWinner(boolean value) {
        mIntent.putExtra(KEY_WINNER, value);
        return this;
    }

    public int getScore() {
        return mIntent.getIntExtra(KEY_SCORE, 0);
    }

    public FinishGameData setScore(int value) {
        mIntent.putExtra(KEY_SCORE, value);
        return this;
    }

    public int getBid() {
        return mIntent.getIntExtra(KEY_BID, 0);
    }

    public FinishGameData setBid(int value) {
        mIntent.putExtra(KEY_BID, value);
        return this;
    }

    public int getCityId() {
        return mIntent.getIntExtra(KEY_CITY, 0);
    }

    public FinishGameData setCityId(int value) {
        mIntent.putExtra(KEY_CITY, value);
        return this;
    }

    /**
     * Product of score and bid. For example, score 3 with bid 10 gives 30, and a negative score
     * gives a negative result.
     */
    public final int getResult() {
        return getScore() * getBid();
    }

    /**
     * A non-negative score gives cityId * 100. A negative score gives the larger of cityId * 500
     * and -bid * score. For example, city 2, bid 10 and score -150 gives max(1000, 1500) = 1500.
     */
    public final int getPenalty() {
        return (getScore() >= 0) ? getCityId() * 100 : Math.max(getCityId() * 500, -getBid() * getScore());
    }

}
