/*
 * Wraps an Intent as a typed game event: the action string names the PrefEvent, and extras carry
 * an optional Parcelable payload, a player type, progress, a string, an int and two flags. One
 * constructor builds a new intent from an event, and the other wraps a received intent and
 * recovers its event through PrefEvent.dispatch. Setters return this for chaining, and broadcast
 * sends the intent as a local broadcast through the application.
 */
package com.fendezo.ui.service.actions;

import android.content.Intent;
import android.os.Parcelable;

import com.fendezo.core.game.Player;
import com.fendezo.ui.common.Log;
import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.service.PrefEvent;

public class Action {

    private final Intent mIntent;

    private final PrefEvent mType;

    public Action(PrefEvent prefAction) {
        mIntent = new Intent(prefAction.id);
        mType = prefAction;
    }

    public Action(Intent intent) {
        mIntent = intent;
        // mType is null when the intent's action matches no PrefEvent.
        mType = PrefEvent.dispatch(intent);
    }

    public PrefEvent getType() {
        return mType;
    }

    static final private String DATA_KEY = "com.fendezo.DATA";

    /**
     * The generic return lets callers assign the result without a cast. The type is not checked
     * here, so a wrong target type fails with ClassCastException at the caller.
     */
    public <T extends Parcelable> T getData() {
        return mIntent.getParcelableExtra(DATA_KEY);
    }

    public Action setData(final Parcelable data) {
        // A null payload leaves any payload already stored in place rather than clearing it.
        if (data != null) {
            mIntent.putExtra(DATA_KEY, data);
        }
        return this;
    }

    final static private String PLAYER_TYPE_KEY = "com.fendezo.PLAYER_TYPE";

    public Player.Type getPlayerType() {
        // A missing key reads as -1, the same value setPlayerType stores for null, so both cases
        // reach fromIndex identically.
        return Player.Type.fromIndex(mIntent.getIntExtra(PLAYER_TYPE_KEY, -1));
    }

    public Action setPlayerType(Player.Type playerType) {
        if (playerType != null) {
            mIntent.putExtra(PLAYER_TYPE_KEY, playerType.ordinal());
        } else {
            mIntent.putExtra(PLAYER_TYPE_KEY, -1);
        }
        return this;
    }

    final static private String PROGRESS_KEY = "com.fendezo.PROGRESS";

    public int getProgress() {
        return mIntent.getIntExtra(PROGRESS_KEY, 0);
    }

    public Action setProgress(final int progress) {
        mIntent.putExtra(PROGRESS_KEY, progress);
        return this;
    }

    final static private String STRING_KEY = "com.fendezo.STRING";

    public String getString() {
        return mIntent.getStringExtra(STRING_KEY);
    }

    public Action setString(final String value) {
        mIntent.putExtra(STRING_KEY, value);
        return this;
    }

    final static private String INT_KEY = "com.fendezo.INT";

    public int getInt() {
        return mIntent.getIntExtra(INT_KEY, 0);
    }

    public Action setInt(final int value) {
        mIntent.putExtra(INT_KEY, value);
        return this;
    }

    final static private String ANIMATED_KEY = "com.fendezo.ANIMATED";

    public boolean isAnimated() {
        // Defaults to true, so an event is treated as animated unless setAnimated(false) was
        // called.
        return mIntent.getBooleanExtra(ANIMATED_KEY, true);
    }

    public Action setAnimated(boolean animate) {
        mIntent.putExtra(ANIMATED_KEY, animate);
        return this;
    }

    final static private String CONTINUE_KEY = "com.fendezo.CONTINUE";

    public boolean isContinue() {
        return mIntent.getBooleanExtra(CONTINUE_KEY, false);
    }

    public Action setContinue(boolean value) {
        mIntent.putExtra(CONTINUE_KEY, value);
        return this;
    }

    /**
     * Returns the wrapped intent itself, so changes made through it affect this action.
     */
    public Intent getIntent() {
        return mIntent;
    }

    public void broadcast() {
        Log.d("PrefAction, broadcast: ", mIntent.getAction());
        PrefApplication.getInstance().sendLocalBroadcast(mIntent);
    }

}
