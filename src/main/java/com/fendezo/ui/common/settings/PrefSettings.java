/*
 * Keeps the app's settings in two ways. Game-state values go straight into storage under fixed
 * string keys: reached level, started flags, opponent levels, pool length and a click counter.
 * User preferences are read through the user settings adapter, keyed by string resources with
 * defaults taken from resources. The constructor hands the base class a SharedPreferences-backed
 * store named PREFERENCES_NAME. Rule preferences are exposed as a Conventions.Provider built on
 * demand.
 */
package com.fendezo.ui.common.settings;

import android.content.Context;

import com.elterel.application.AbstractSettings;
import com.elterel.application.CachedUserSettingsAdapter;
import com.elterel.application.SharedPreferencesStorage;
import com.elterel.resources.AbstractResource;
import com.elterel.view.card.CardSelectionMethod;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.ui.common.resources.CardResourceManager;

public final class PrefSettings extends AbstractSettings {
    /**
     * Name of the SharedPreferences file that the constructor opens.
     */
    public static final String PREFERENCES_NAME = "com.fendezo.settings.DEFAULT";

    /**
     * These keys are used with raw storage, not with the resource-keyed adapter. Changing a key
     * string leaves values saved under the old string unread.
     */
    private static final String KEY_LAST_AVAILABLE_CITY = "com.fendezo.settings.KEY_LAST_AVAILABLE_CITY";
    private static final String KEY_SINGLE_GAME_STARTED = "com.fendezo.settings.KEY_SINGLE_GAME_STARTED2";
    private static final String KEY_TOURNAMENT_STARTED = "com.fendezo.settings.KEY_TOURNAMENT_STARTED2";
    private static final String KEY_POOL_CLICK_TO_CONTINUE = "com.fendezo.settings.KEY_POOL_CLICK_TO_CONTINUE";
    private static final String KEY_LEFT_PLAYER_LEVEL = "com.fendezo.settings.ui.KEY_LEFT_PLAYER_LEVEL";
    private static final String KEY_RIGHT_PLAYER_LEVEL = "com.fendezo.settings.ui.KEY_RIGHT_PLAYER_LEVEL";
    private static final String KEY_POOL_LENGTH = "com.fendezo.settings.ui.KEY_POOL_LENGTH";
    private static final String KEY_CITY_BID = "com.fendezo.settings.KEY_CITY_BID";
    /**
     * Floor applied to the stored level id whenever the full version is active.
     */
    private static final int MINIMUM_PREMIUM_LEVEL = 19;

    public PrefSettings(Context context) {
        super("com.fendezo", new SharedPreferencesStorage(context, PREFERENCES_NAME));
    }

    /**
     * Reads the stored id, with 0 if none was saved. It raises the id to the floor only when
     * isFullVersion() is true: a stored 5 returns 19, and a stored 25 returns 25. Without the full
     * version, 5 stays 5. The floor applies only on read, so storage keeps the lower value.
     */
    public static int getLastAvailableLevelId() {
        int levelId = getStorage().getInt(KEY_LAST_AVAILABLE_CITY, 0);
        return (isFullVersion() && levelId < MINIMUM_PREMIUM_LEVEL)
                ? MINIMUM_PREMIUM_LEVEL
                : levelId;
    }

    /**
     * Writes the id as given. Reads through getLastAvailableLevelId may still return the
     * full-version floor.
     */
    public static void setLastAvailableLevelId(int levelId) {
        getStorage().setInt(KEY_LAST_AVAILABLE_CITY, levelId);
    }

    /**
     * Both started flags read false until they are first written.
     */
    public static boolean isSingleGameStarted() {
        return getStorage().getBoolean(KEY_SINGLE_GAME_STARTED, false);
    }

    public static void setSingleGameStarted(boolean started) {
        getStorage().setBoolean(KEY_SINGLE_GAME_STARTED, started);
    }

    public static boolean isTourGameStarted() {
        return getStorage().getBoolean(KEY_TOURNAMENT_STARTED, false);
    }

    public static void setTourGameStarted(boolean started) {
        getStorage().setBoolean(KEY_TOURNAMENT_STARTED, started);
    }

    /**
     * Plain stored int, 0 until first set. Changing it takes a get followed by a set from the
     * caller.
     */
    public static int getPoolClickToContinueCount() {
        return getStorage().getInt(KEY_POOL_CLICK_TO_CONTINUE, 0);
    }

    public static void setPoolClickToContinueCount(int count) {
        getStorage().setInt(KEY_POOL_CLICK_TO_CONTINUE, count);
    }

    /**
     * Delegates to the adapter-backed username, which falls back to the default-name resource.
     */
    public static String getDisplayedPlayerName() {
        return getUsername();
    }

    private static String getUsername() {
        return getUserSettingsAdapter().getString(R.string.pref_username, R.string.pref_username_default);
    }

    /**
     * Every getList* call here takes its default from a string resource. Checkbox reads take
     * theirs from a boolean resource.
     */
    public static int getAutoturnTimeout() {
        return getUserSettingsAdapter().getListInt(R.string.pref_autoturn_timeout, R.string.pref_autoturn_timeout_default);
    }

    public static int getAnimationTimeout() {
        return getUserSettingsAdapter().getListInt(R.string.pref_animation_timeout, R.string.pref_animation_timeout_default);
    }

    /**
     * Resolves the stored list choice to a constant of the given enum class.
     */
    public static CardSelectionMethod getTurnAction() {
        return getUserSettingsAdapter().getListEnum(CardSelectionMethod.class, R.string.pref_turn_action, R.string.pref_turn_action_default);
    }

    public static CardOrder getCardOrder() {
        return getUserSettingsAdapter().getListEnum(CardOrder.class, R.string.pref_card_order, R.string.pref_card_order_default);
    }

    public static SuitOrder getSuitOrder() {
        return getUserSettingsAdapter().getListEnum(SuitOrder.class, R.string.pref_suit_order, R.string.pref_suit_order_default);
    }

    public static ConfirmBid getConfirmBid() {
        return getUserSettingsAdapter().getListEnum(ConfirmBid.class, R.string.pref_bid_confirm, R.string.pref_bid_confirm_default);
    }

    public static boolean getKeepScreenOn() {
        return getUserSettingsAdapter().getCheckBoxBoolean(R.string.pref_keep_screen_on, R.bool.pref_keep_screen_on_default);
    }

    public static boolean isReplayGameEnabled() {
        return getUserSettingsAdapter().getCheckBoxBoolean(R.string.pref_round_replay, R.bool.pref_round_replay_default);
    }

    /**
     * Base-class hook, answered from the full-screen checkbox preference rather than raw storage.
     */
    @Override
    protected boolean onGetFullScreen() {
        return getUserSettingsAdapter().getCheckBoxBoolean(R.string.pref_full_screen, R.bool.pref_full_screen_default);
    }

    public static ScreenOrientation getScreenOrientation() {
        return getUserSettingsAdapter().getListEnum(ScreenOrientation.class, R.string.pref_screen_orientation, R.string.pref_screen_orientation_default);
    }

    /**
     * Opponent levels sit under separate left and right keys, and each falls back to NEWBIE when
     * unset.
     */
    public static PlayerLevel getLeftPlayerLevel() {
        return getStorage().getEnum(PlayerLevel.class, KEY_LEFT_PLAYER_LEVEL, PlayerLevel.NEWBIE);
    }

    public static void setLeftPlayerLevel(PlayerLevel level) {
        getStorage().setEnum(KEY_LEFT_PLAYER_LEVEL, level);
    }

    public static PlayerLevel getRightPlayerLevel() {
        return getStorage().getEnum(PlayerLevel.class, KEY_RIGHT_PLAYER_LEVEL, PlayerLevel.NEWBIE);
    }

    public static void setRightPlayerLevel(PlayerLevel level) {
        getStorage().setEnum(KEY_RIGHT_PLAYER_LEVEL, level);
    }

    /**
     * Returns 10 when no length has been saved.
     */
    public static int getPoolLength() {
        return getStorage().getInt(KEY_POOL_LENGTH, 10);
    }

    public static void setPoolLength(int length) {
        getStorage().setInt(KEY_POOL_LENGTH, length);
    }

    public static Conventions.GameStyle getGameStyle() {
        return getUserSettingsAdapter().getListEnum(Conventions.GameStyle.class, R.string.pref_game_style, R.string.pref_game_style_default);
    }

    /**
     * Writes through the adapter under the same resource key that getGameStyle reads.
     */
    public static void setGameStyle(Conventions.GameStyle style) {
        getUserSettingsAdapter().setListEnum(R.string.pref_game_style, style);
    }

    /**
     * Each call builds a new CachedUserSettingsAdapter over the application instance and this
     * class's storage. It wraps that adapter in a new SettingsConventionsProvider, whose getters
     * read the rule preferences through it.
     */
    public static Conventions.Provider getConventionsProvider() {
        final CachedUserSettingsAdapter adapter = new CachedUserSettingsAdapter(PrefApplication.getInstance(), getStorage());
        return new SettingsConventionsProvider(adapter);
    }

    @Override
    protected AbstractResource getDefaultResource() {
        return CardResourceManager.DEFAULT;
    }

}
