/*
 * Lists the game events and gives each one an intent action string made from a shared prefix and
 * the constant's name. A static map from action string back to constant turns incoming intents
 * into events. Each constant can send itself as a local broadcast through Action, or start
 * PrefService through ServiceAction, in both cases with an optional Parcelable payload.
 */
package com.fendezo.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.fendezo.ui.common.Log;
import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.service.actions.Action;
import com.fendezo.ui.service.actions.ServiceAction;

import java.util.HashMap;
import java.util.Map;

public enum PrefEvent {
    CREATE_GAME, RECREATE_GAME, RESET_GAME, LOAD_GAME, INIT_GAME, INIT_GAME_FINISHED, CONTINUE_GAME, MAKE_TURN,
    SELECT_BID, SELECT_DISCARD, SELECT_CONTRACT, SELECT_WHIST, SELECT_CARD, END_SELECT, SHOW_DEAL, SHOW_BID,
    SHOW_WIDOW, HIDE_WIDOW, SHOW_DISCARD, HIDE_DISCARD, SHOW_WHIST, SHOW_CARD, SHOW_TRICK, HIDE_TRICK, SHOW_MISERE,
    SHOW_FINAL, HIDE_FINAL, SHOW_GAME_OVER, SHOW_LAST, SHOW_POOL,
    SWITCH_TURN,
    PROGRESS_PLAYER, GROUP, UI_SETTINGS_CHANGED, ERROR_OUT_OF_MEMORY,
    USER_OFFER, COMPUTER_OFFER, REPLAY_ROUND;

    private static final String PREFIX = "com.fendezo.action.";
    /**
     * Unique for each constant, because constant names are unique and the prefix is shared.
     */
    public final String id;

    /**
     * Enum constants are built before this field is assigned, so the constructor cannot fill the
     * map. The static block below fills it instead.
     */
    private static final Map<String, PrefEvent> mIntentMap = new HashMap<String, PrefEvent>();

    private PrefEvent() {
        // For example, SHOW_DEAL gets "com.fendezo.action.SHOW_DEAL".
        id = PREFIX + toString();
    }

    static {
        for (final PrefEvent action : PrefEvent.values()) {
            mIntentMap.put(action.id, action);
        }
    }

    public void broadcast() {
        new Action(this).broadcast();
    }

    public void broadcast(final Parcelable data) {
        new Action(this).setData(data).broadcast();
    }

    public void execute() {
        Log.d("PrefAction, execute", toString());
        new ServiceAction(this).execute();
    }

    public void execute(final Parcelable data) {
        Log.d("PrefAction, execute", toString());
        new ServiceAction(this).setData(data).execute();
    }

    /**
     * Stops PrefService through the application context. It is static because it does not depend
     * on any event.
     */
    public static void stopService() {
        final Context context = PrefApplication.getInstance();
        final Intent intent = new Intent(context, PrefService.class);
        context.stopService(intent);
    }

    /**
     * Safe to call with null. It matches only when the intent's action equals this event's id.
     */
    public boolean is(Intent intent) {
        return (intent != null) && id.equals(intent.getAction());
    }

    /**
     * Returns null when the action matches no constant. Unlike is, the intent itself must not be
     * null.
     */
    public static PrefEvent dispatch(Intent intent) {
        return mIntentMap.get(intent.getAction());
    }

}
