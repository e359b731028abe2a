/*
 * Keeps every game and UI setting in one SharedPreferences file behind static getters and setters,
 * all routed through one lazily created SettingsWrapper. Plain values are read and written
 * directly. Private values go through PrefCipher: they are encoded on disk and held decoded in the
 * wrapper's map, so each key is decoded at most once. Preference-screen values read through the
 * boolean, int and enum user-setting helpers are held in a SparseArray cache until
 * clearUserSettingsCache is called. The Conventions.Provider returned here reads storage on every
 * call instead.
 */
package com.fendezo.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elterel.view.card.CardSelectionMethod;
import com.fendezo.R;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.Conventions;
import com.fendezo.custom.Level;
import com.fendezo.logic.PrefCipher;
import com.fendezo.ui.common.resources.CardResourceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper for shared default preferences with settings.
 */
public class PrefSettings {

    /**
     * Created on first use by getWrapper and then reused for the life of the process; every
     * accessor in this class goes through it.
     */
    private static SettingsWrapper mWrapper;
    /**
     * Keyed by the preference-key id passed to the user-setting helpers, holding a boxed Boolean,
     * Integer or enum value. It is null until the first store. Writes made elsewhere to the same
     * keys are not seen by those helpers until clearUserSettingsCache empties it.
     */
    private static SparseArray<Object> mUserSettingsCache;

    /**
     * Name of the single preferences file; SettingsWrapper opens it with MODE_PRIVATE.
     */
    public static final String PREFERENCES_NAME = "com.fendezo.settings.DEFAULT";

    /**
     * These strings are the keys stored on disk, so changing one makes the value saved under the
     * old string unreachable.
     */
    private static final String KEY_CARDS_RESOURCE = "com.fendezo.settings.KEY_CARDS_RESOURCE";
    private static final String KEY_SHIRT_RESOURCE = "com.fendezo.settings.KEY_SHIRT_RESOURCE";
    private static final String KEY_FULL_VERSION = "com.fendezo.settings.KEY_FULL_VERSION";
    private static final String KEY_USER_SCORE = "com.fendezo.settings.KEY_USER_SCORE";
    private static final String KEY_USER_SCORE_DELTA = "com.fendezo.settings.KEY_USER_SCORE_DELTA";
    private static final String KEY_COINS_COUNT = "com.fendezo.settings.KEY_COINS_COUNT";
    private static final String KEY_LAST_AVAILABLE_CITY = "com.fendezo.settings.KEY_LAST_AVAILABLE_CITY";
    private static final String KEY_SINGLE_GAME_STARTED = "com.fendezo.settings.KEY_SINGLE_GAME_STARTED";
    private static final String KEY_TOURNAMENT_STARTED = "com.fendezo.settings.KEY_TOURNAMENT_STARTED";
    private static final String KEY_POOL_CLICK_TO_CONTINUE = "com.fendezo.settings.KEY_POOL_CLICK_TO_CONTINUE";
    private static final String KEY_GOOGLE_PLAY_RATED = "com.fendezo.settings.KEY_GOOGLE_PLAY_RATED";
    private static final String KEY_SOCIAL_RATED = "com.fendezo.settings.KEY_SOCIAL_RATED";
    private static final String KEY_GAMES_WITHOUT_RATE = "com.fendezo.settings.KEY_GAMES_WITHOUT_RATE";
    private static final String KEY_LAST_VERSION_CODE = "com.fendezo.settings.KEY_LAST_VERSION_CODE";
    /**
     * The stored key string ends in KEY_RATE_SKIPPED even though the constant is KEY_RATE_SHOWN;
     * values already saved are found only under that exact string.
     */
    private static final String KEY_RATE_SHOWN = "com.fendezo.settings.KEY_RATE_SKIPPED";
    private static final String KEY_SINGLE_GAME_INTRO_SHOWN = "com.fendezo.settings.KEY_SINGLE_GAME_INTRO_SHOWN";
    private static final String KEY_TOURNAMENT_INTRO_SHOWN = "com.fendezo.settings.KEY_TOURNAMENT_INTRO_SHOWN";

    /**
     * Keys in the ui namespace are stored as plain values, not through the cipher.
     */
    private static final String KEY_LANGUAGE = "com.fendezo.settings.ui.KEY_LANGUAGE";
    private static final String KEY_SWARM_LOGIN = "com.fendezo.settings.ui.KEY_SWARM_LOGIN";

    private static final String KEY_LEFT_PLAYER_LEVEL = "com.fendezo.settings.ui.KEY_LEFT_PLAYER_LEVEL";
    private static final String KEY_RIGHT_PLAYER_LEVEL = "com.fendezo.settings.ui.KEY_RIGHT_PLAYER_LEVEL";
    private static final String KEY_POOL_LENGTH = "com.fendezo.settings.ui.KEY_POOL_LENGTH";

    /**
     * Used as the fallback when no coin count is stored and as the target of resetCoinsCount,
     * chosen by isFullVersion.
     */
    public static final long DEFAULT_COINS_COUNT = 500L;
    public static final long DEFAULT_COINS_COUNT_PREMIUM = 2500L;

    /**
     * Floor applied to the last available level id when the full version flag is set.
     */
    private static final int MINIMUM_PREMIUM_LEVEL = 3;

    public enum CardOrder { ASCENDING, DESCENDING }

    /**
     * Each constant carries the suits in display order. Its name must match the string stored for
     * the suit-order preference, because the enum is parsed with Enum.valueOf.
     */
    public enum SuitOrder {

        BY_PRIORITY(Suit.SPADES, Suit.CLUBS, Suit.DIAMONDS, Suit.HEARTS),
        SPADES_DIAMONDS_CLUBS_HEARTS(Suit.SPADES, Suit.DIAMONDS, Suit.CLUBS, Suit.HEARTS);

        public final Suit[] suitOrder;

        /**
         * The varargs array becomes the shared field returned by getSuitOrder, so writing into
         * that array changes the order seen by every later caller.
         */
        SuitOrder(Suit... suitOrder) {
            this.suitOrder = suitOrder;
        }
    }

    private static final String EMPTY_STRING = "";

    private PrefSettings() {}

    /**
     * Synchronized on the class, so concurrent first calls still build exactly one wrapper.
     */
    private static synchronized SettingsWrapper getWrapper() {
        if (mWrapper == null)
            mWrapper = new SettingsWrapper(PrefApplication.getInstance(), PREFERENCES_NAME);
        return mWrapper;
    }

    /**
     * The beta state comes from the cipher, not from a stored preference.
     */
    public static boolean isBeta() {
        return getWrapper().isBeta();
    }

    public static boolean isBetaFinished() {
        return getWrapper().isBetaFinished();
    }

    /**
     * Returns an empty string when no language has been saved.
     */
    public static String getLanguage() {
        return getWrapper().getPublicString(KEY_LANGUAGE, EMPTY_STRING);
    }

    public static void setLanguage(String language) {
        getWrapper().setPublicString(KEY_LANGUAGE, language);
    }

    /**
     * Stored as an encoded private value. When nothing is stored, the id of
     * CardResourceManager.DEFAULT is used; getShirtResource uses the same default id.
     */
    public static String getCardsResource() {
        return getWrapper().getPrivateString(KEY_CARDS_RESOURCE, CardResourceManager.DEFAULT.getId());
    }

    public static void setCardsResource(String resourceId) {
        getWrapper().setPrivateString(KEY_CARDS_RESOURCE, resourceId);
    }

    public static String getShirtResource() {
        return getWrapper().getPrivateString(KEY_SHIRT_RESOURCE, CardResourceManager.DEFAULT.getId());
    }

    public static void setShirtResource(String resourceId) {
        getWrapper().setPrivateString(KEY_SHIRT_RESOURCE, resourceId);
    }

    /**
     * The level is stored by its enum string and parsed back; NEWBIE is used when the key is
     * absent.
     */
    public static Level getLeftPlayerLevel() {
        return getWrapper().getPublicEnum(Level.class, KEY_LEFT_PLAYER_LEVEL, Level.NEWBIE);
    }

    public static void setSwarmLogin(String login) {
        getWrapper().setPublicString(KEY_SWARM_LOGIN, login);
    }

    public static boolean isFullVersion() {
        return getWrapper().getPrivateBoolean(KEY_FULL_VERSION, false);
    }

    public static void setFullVersion(boolean isFullVersion) {
        getWrapper().setPrivateBoolean(KEY_FULL_VERSION, isFullVersion);
    }

    public static long getUserScore() {
        return  getWrapper().getPrivateLong(KEY_USER_SCORE, 0L);
    }

    public static void setUserScore(long userScore) {
        getWrapper().setPrivateLong(KEY_USER_SCORE, userScore);
    }

    public static long getUserScoreDelta() {
        return  getWrapper().getPrivateLong(KEY_USER_SCORE_DELTA, 0);
    }

    public static void setUserScoreDelta(long delta) {
        getWrapper().setPrivateLong(KEY_USER_SCORE_DELTA, delta);
    }

    public static long getCoinsCount() {
        // The default follows the current full-version flag: 2500 for the full version, 500
        // otherwise. getPrivateString caches whichever default is read first, so later calls
        // return that same number even if the flag changes.
        long defaultValue = isFullVersion() ? DEFAULT_COINS_COUNT_PREMIUM : DEFAULT_COINS_COUNT;
        return getWrapper().getPrivateLong(KEY_COINS_COUNT, defaultValue);
    }

    public static void setCoinsCount(long count) {
        getWrapper().setPrivateLong(KEY_COINS_COUNT, count);
    }

    public static void resetCoinsCount() {
        // Writes the default explicitly, which also replaces the cached value in the wrapper.
        setCoinsCount(isFullVersion() ? DEFAULT_COINS_COUNT_PREMIUM : DEFAULT_COINS_COUNT);
    }

    public static int getLastAvailableLevelId() {
        // Example: a stored 1 becomes 3 for a full version, while a stored 5 stays 5. The raised
        // value is only returned, never written back.
        int id = getWrapper().getPrivateInt(KEY_LAST_AVAILABLE_CITY, 0);
        if (isFullVersion() && id < MINIMUM_PREMIUM_LEVEL)
            id = MINIMUM_PREMIUM_LEVEL;
        return id;
    }

    public static void setLastAvailableLevelId(int id) {
        getWrapper().setPrivateInt(KEY_LAST_AVAILABLE_CITY, id);
    }

    public static boolean isSingleGameStarted() {
        return getWrapper().getPrivateBoolean(KEY_SINGLE_GAME_STARTED, false);
    }

    public static void setSingleGameStarted(boolean isStarted) {
        getWrapper().setPrivateBoolean(KEY_SINGLE_GAME_STARTED, isStarted);
    }

    public static boolean isTourGameStarted() {
        return getWrapper().getPrivateBoolean(KEY_TOURNAMENT_STARTED, false);
    }

    public static void setTourGameStarted(boolean isStarted) {
        getWrapper().setPrivateBoolean(KEY_TOURNAMENT_STARTED, isStarted);
    }

    /**
     * The counters and flags below are plain ints and booleans in the shared file, with 0 or false
     * when absent.
     */
    public static int getPoolClickToContinueCount() {
        return getWrapper().getPublicInt(KEY_POOL_CLICK_TO_CONTINUE, 0);
    }

    public static void setPoolClickToContinueCount(int count) {
        getWrapper().setPublicInt(KEY_POOL_CLICK_TO_CONTINUE, count);
    }

    public static boolean isGooglePlayRated() {
        return getWrapper().getPublicBoolean(KEY_GOOGLE_PLAY_RATED, false);
    }

    public static void setGooglePlayRated(boolean isRated) {
        getWrapper().setPublicBoolean(KEY_GOOGLE_PLAY_RATED, isRated);
    }

    public static boolean isSocialRated() {
        return getWrapper().getPublicBoolean(KEY_SOCIAL_RATED, false);
    }

    public static void setSocialRated(boolean isRated) {
        getWrapper().setPublicBoolean(KEY_SOCIAL_RATED, isRated);
    }

    public static int getGamesWithoutRate() {
        return getWrapper().getPublicInt(KEY_GAMES_WITHOUT_RATE, 0);
    }

    public static void setGamesWithoutRate(int count) {
        getWrapper().setPublicInt(KEY_GAMES_WITHOUT_RATE, count);
    }

    public static int getRateShown() {
        return getWrapper().getPublicInt(KEY_RATE_SHOWN, 0);
    }

    /**
     * The int is stored exactly as given; any bit meaning is left to the callers.
     */
    public static void setRateShown(int flags) {
        getWrapper().setPublicInt(KEY_RATE_SHOWN, flags);
    }

    public static int getLastVersionCode() {
        return getWrapper().getPublicInt(KEY_LAST_VERSION_CODE, 0);
    }

    public static void setLastVersionCode(int versionCode) {
        getWrapper().setPublicInt(KEY_LAST_VERSION_CODE, versionCode);
    }

    public static boolean getSingleGameIntroShown() {
        return getWrapper().getPublicBoolean(KEY_SINGLE_GAME_INTRO_SHOWN, false);
    }

    public static void setSingleGameIntroShown(boolean isShown) {
        getWrapper().setPublicBoolean(KEY_SINGLE_GAME_INTRO_SHOWN, isShown);
    }

    public static boolean getTournamentIntroShown() {
        return getWrapper().getPublicBoolean(KEY_TOURNAMENT_INTRO_SHOWN, false);
    }

    public static void setTournamentIntroShown(boolean isShown) {
        getWrapper().setPublicBoolean(KEY_TOURNAMENT_INTRO_SHOWN, isShown);
    }

    public static String getDisplayedPlayerName() {
        // TextUtils.isEmpty treats both null and "" as empty, so the username is returned unless a
        // non-empty login is stored.
        return TextUtils.isEmpty(getSwarmLogin()) ? getUsername() : getSwarmLogin();
    }

    public static String getUsername() {
        // Both the key and the default are resource ids, turned into strings through Resources
        // before the lookup.
        return getWrapper().getPublicString(R.string.pref_username, R.string.pref_username_default);
    }

    public static String getSwarmLogin() {
        return getWrapper().getPublicString(KEY_SWARM_LOGIN, EMPTY_STRING);
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T getCachedValue(int key) {
        if (mUserSettingsCache == null)
            return null;

        T value = (T) mUserSettingsCache.get(key);
        return value == null ? null : value;
    }

    private static synchronized void storeValueInCache(int key, Object value) {
        // The cache is created lazily on the first store.
        if (mUserSettingsCache == null)
            mUserSettingsCache = new SparseArray<Object>();

        mUserSettingsCache.put(key, value);
    }

    /**
     * After this, the next helper call for each id reads SharedPreferences again and caches the
     * fresh value.
     */
    public static synchronized void clearUserSettingsCache() {

        if (mUserSettingsCache != null)
            mUserSettingsCache.clear();
    }

    /**
     * Reads a boolean stored as a real boolean, as a checkbox preference keeps it, and caches it
     * on the first read. The default is cached too when the key is absent.
     */
    private static synchronized boolean getBooleanUserSetting(int id, boolean defValue) {

        Boolean value = getCachedValue(id);
        if (value == null) {

            value = getWrapper().getPublicCheckBoxBoolean(id, defValue);
            storeValueInCache(id, value);
        }
        return value;
    }

    /**
     * The int is stored as a string and parsed by getPublicListInt, so a non-numeric stored value
     * throws NumberFormatException here before anything is cached.
     */
    private static synchronized int getIntUserSetting(int id, int defValue) {

        Integer value = getCachedValue(id);
        if (value == null) {

            value = getWrapper().getPublicListInt(id, defValue);
            storeValueInCache(id, value);
        }
        return value;
    }

    /**
     * Parses the stored constant name through Enum.valueOf, caching the enum value on success.
     */
    private static synchronized <T extends Enum<T>> T getEnumUserSetting(Class<T> enumType, int id, int defValue) {

        T value = getCachedValue(id);
        if (value == null) {

            value = getWrapper().getPublicEnum(enumType, id, defValue);
            storeValueInCache(id, value);
        }
        return value;
    }

    public static int getAutoturnTimeout() {
        // Cached on first read, so a changed timeout is seen only after clearUserSettingsCache.
        return getIntUserSetting(R.string.pref_autoturn_timeout, R.string.pref_autoturn_timeout_default);
    }

    public static int getAnimationTimeout() {
        return getIntUserSetting(R.string.pref_animation_timeout, R.string.pref_animation_timeout_default);
    }

    public static CardSelectionMethod getTurnAction() {
        return getEnumUserSetting(CardSelectionMethod.class, R.string.pref_turn_action, R.string.pref_turn_action_default);
    }

    public static CardOrder getCardOrder() {
        return getEnumUserSetting(CardOrder.class, R.string.pref_card_order, R.string.pref_card_order_default);
    }

    public static Suit[] getSuitOrder() {
        // Returns the shared array held by the enum constant, not a copy.
        return getEnumUserSetting(SuitOrder.class, R.string.pref_suit_order, R.string.pref_suit_order_default).suitOrder;
    }

    public static boolean getKeepScreenOn() {
        // True is used when the preference has never been set.
        return getBooleanUserSetting(R.string.pref_keep_screen_on, true);
    }

    public static boolean isFullScreen() {
        return getBooleanUserSetting(R.string.pref_full_screen, true);
    }

    public static void setLeftPlayerLevel(Level level) {
        // The level setters write straight to SharedPreferences; these keys do not use the
        // user-setting cache.
        getWrapper().setPublicEnum(KEY_LEFT_PLAYER_LEVEL, level);
    }

    public static Level getRightPlayerLevel() {
        return getWrapper().getPublicEnum(Level.class, KEY_RIGHT_PLAYER_LEVEL, Level.NEWBIE);
    }

    public static void setRightPlayerLevel(Level level) {
        getWrapper().setPublicEnum(KEY_RIGHT_PLAYER_LEVEL, level);
    }

    public static int getPoolLength() {
        // Ten is used when no pool length has been saved.
        return getWrapper().getPublicInt(KEY_POOL_LENGTH, 10);
    }

    public static void setPoolLength(int length) {
        getWrapper().setPublicInt(KEY_POOL_LENGTH, length);
    }

    public static Conventions.GameStyle getGameStyle() {
        // Read on every call without caching, so a change saved through setGameStyle is visible at
        // once.
        return getWrapper().getPublicEnum(Conventions.GameStyle.class,
                R.string.pref_game_style, R.string.pref_game_style_default);
    }

    public static void setGameStyle(Conventions.GameStyle gameStyle) {
        getWrapper().setPublicEnum(R.string.pref_game_style, gameStyle);
    }

    /**
     * Returns a new anonymous provider whose getters each query the wrapper on every call. A rules
     * change is therefore seen by an existing provider without clearing any cache.
     */
    public static Conventions.Provider getConventionsProvider() {

        return new Conventions.Provider() {

            @Override
            public boolean getStalingrad() {
                return getWrapper().getPublicCheckBoxBoolean(R.string.pref_stalingrad, false);
            }

            @Override
            public boolean getAbandon3Allowed() {
                return getWrapper().getPublicCheckBoxBoolean(R.string.pref_buyout, false);
            }

            @Override
            public boolean getRemiseExitAllowed() {
                return getWrapper().getPublicCheckBoxBoolean(R.string.pref_exit_on_all_passes, false);
            }

            @Override
            public boolean isBelievingDisabled() {
                // Always false; this rule has no stored preference.
                return false;
            }

            @Override
            public boolean getAutoWhistControl() {
                // The list value is a string, and Boolean.parseBoolean yields true only for "true"
                // in any letter case; any other string gives false.
                return getWrapper().getPublicListBoolean(R.string.pref_misere_control, R.string.pref_misere_control_default);
            }

            @Override
            public boolean getGentlemanWhist() {
                return getWrapper().getPublicListBoolean(R.string.pref_whist_gentleman, R.string.pref_whist_gentleman_default);
            }

            @Override
            public boolean getCollectiveResponse() {
                return getWrapper().getPublicListBoolean(R.string.pref_whist_responsibility, R.string.pref_whist_responsibility_default);
            }

            @Override
            public boolean getCheckedOnly10() {
                return getWrapper().getPublicListBoolean(R.string.pref_whist_on_10, R.string.pref_whist_on_10_default);
            }

            @Override
            public Conventions.Progression getProgression() {
                return getWrapper().getPublicEnum(
                        Conventions.Progression.class,
                        R.string.pref_progression, R.string.pref_progression_default
                );
            }

            @Override
            public Conventions.JumpBid getJumpBid() {
                return getWrapper().getPublicEnum(
                        Conventions.JumpBid.class,
                        R.string.pref_jump_bid, R.string.pref_jump_bid_default
                );
            }

            @Override
            public Conventions.RaspasSliding getRaspasSliding() {
                return getWrapper().getPublicEnum(
                        Conventions.RaspasSliding.class,
                        R.string.pref_deal_after_all_passes, R.string.pref_deal_after_all_passes_default
                );
            }

            @Override
            public Conventions.RaspasExit getRaspasExit() {
                return getWrapper().getPublicEnum(
                        Conventions.RaspasExit.class,
                        R.string.pref_exit, R.string.pref_exit_default
                );
            }

            @Override
            public boolean getFirstTurnDown() {
                return getWrapper().getPublicListBoolean(R.string.pref_first_move, R.string.pref_first_move_default);
            }

            @Override
            public Conventions.WidowTrickPrice getWidowTrickPrice() {
                return getWrapper().getPublicEnum(
                        Conventions.WidowTrickPrice.class,
                        R.string.pref_ace_trick, R.string.pref_ace_trick_default
                );
            }

            @Override
            public Conventions.DealSharpness getDealSharpness() {
                return getWrapper().getPublicEnum(
                        Conventions.DealSharpness.class,
                        R.string.pref_sharpness, R.string.pref_sharpness_default
                );
            }
        };
    }

    /**
     * Binds the preferences file to the app Resources and a PrefCipher. Every method is
     * synchronized on the wrapper instance, so the decoded-value map is only touched under that
     * lock.
     */
    private static class SettingsWrapper {

        private final Resources mResources;
        private final SharedPreferences mSharedPreferences;
        private final PrefCipher mCipher;
        /**
         * Decoded private values by key, filled by getPrivateString and setPrivateString and never
         * cleared during the wrapper's lifetime.
         */
        private final Map<String, String> mPrivateSettings;

        public SettingsWrapper(Context context, String preferencesName) {
            mPrivateSettings = new HashMap<String, String>();
            mResources = context.getResources();
            mSharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            // The cipher used to encode and decode private values and to answer the beta checks.
            mCipher = new PrefCipher(context);
        }

        public synchronized boolean isBeta() {
            return mCipher.isBeta();
        }

        public synchronized boolean isBetaFinished() {
            return mCipher.isBetaFinished();
        }

        public synchronized String getPublicString(int key, int defResId) {
            // Both the key and the default text are resolved from resource ids before the lookup.
            return mSharedPreferences.getString(mResources.getString(key), mResources.getString(defResId));
        }

        public synchronized String getPublicString(String key, String defValue) {
            return mSharedPreferences.getString(key, defValue);
        }

        public synchronized void setPublicString(String key, String value) {
            // commit performs the write synchronously on the calling thread before returning.
            mSharedPreferences.edit().putString(key, value).commit();
        }

        public synchronized int getPublicInt(String key, int defValue) {
            return mSharedPreferences.getInt(key, defValue);
        }

        public synchronized void setPublicInt(String key, int value) {
            mSharedPreferences.edit().putInt(key, value).commit();
        }

        public synchronized boolean getPublicBoolean(String key, boolean defValue) {
            return mSharedPreferences.getBoolean(key, defValue);
        }

        public synchronized void setPublicBoolean(String key, boolean value) {
            mSharedPreferences.edit().putBoolean(key, value).commit();
        }

        public synchronized boolean getPublicListBoolean(int key, int defValue) {

            // List preferences keep booleans as strings, so the stored text or the default text is
            // parsed here.
            String value = mSharedPreferences.getString(mResources.getString(key), mResources.getString(defValue));
            return Boolean.parseBoolean(value);
        }

        public synchronized int getPublicListInt(int key, int defValue) {

            String value = mSharedPreferences.getString(mResources.getString(key), mResources.getString(defValue));
            // Integer.parseInt throws NumberFormatException when the stored or default text is not
            // an integer.
            return Integer.parseInt(value);
        }

        public synchronized boolean getPublicCheckBoxBoolean(int key, boolean defValue) {
            // Only the key is a resource id here; the default is a literal boolean.
            return mSharedPreferences.getBoolean(mResources.getString(key), defValue);
        }

        public synchronized <T extends Enum<T>> T getPublicEnum(Class<T> enumType, int key, int defResId) {

            String value = mSharedPreferences.getString(mResources.getString(key), mResources.getString(defResId));
            // Enum.valueOf throws IllegalArgumentException when the stored text is not a constant
            // name of the given type.
            return Enum.valueOf(enumType, value);
        }

        public synchronized <T extends Enum<T>> T getPublicEnum(Class<T> enumType, String key, T defValue) {

            // The default is stored and compared as toString(), while Enum.valueOf parses by name.
            // A value therefore round-trips only while the enum's toString returns its constant
            // name.
            String value = mSharedPreferences.getString(key, defValue.toString());
            return Enum.valueOf(enumType, value);
        }

        public synchronized <T extends Enum<T>> void setPublicEnum(String key, T newValue) {
            mSharedPreferences.edit().putString(key, newValue.toString()).commit();
        }

        public synchronized <T extends Enum<T>> void setPublicEnum(int key, T newValue) {
            mSharedPreferences.edit().putString(mResources.getString(key), newValue.toString()).commit();
        }

        // Private values are stored encoded and cached in decoded form.
        public synchronized String getPrivateString(String key, String defValue) {

            // Checks the decoded map first, so the cipher runs at most once per key.
            String value = mPrivateSettings.get(key);
            if (value == null) {

                String encodedValue = mSharedPreferences.getString(key, EMPTY_STRING);
                // An absent or empty stored value falls back to the default without decoding.
                // Anything else is passed to the cipher.
                value = TextUtils.isEmpty(encodedValue) ? defValue : mCipher.decode(encodedValue);
                // The default is cached as well, though it is not written to disk, so later calls
                // with a different default still get the first one.
                mPrivateSettings.put(key, value);
            }
            return value;
        }

        public synchronized void setPrivateString(String key, String newValue) {
            String oldValue = mPrivateSettings.get(key);
            // Skips the write when the new value equals the cached one. An uncached key is always
            // written.
            if (oldValue == null || !oldValue.equals(newValue)) {
                // The file holds only the encoded text, while the map keeps the plain value for
                // later reads.
                mSharedPreferences.edit().putString(key, mCipher.encode(newValue)).commit();
                mPrivateSettings.put(key, newValue);
            }
        }

        public synchronized boolean getPrivateBoolean(String key, boolean defValue) {
            // Booleans pass through the string path as "true" or "false". For example, a default
            // of false is cached as "false" and parsed back to false.
            return Boolean.parseBoolean(getPrivateString(key, Boolean.toString(defValue)));
        }

        public synchronized void setPrivateBoolean(String key, boolean newValue) {
            setPrivateString(key, Boolean.toString(newValue));
        }

        public synchronized int getPrivateInt(String key, int defValue) {
            // Ints use the same path. A default of 0 is cached as "0", and a stored value that
            // does not decode to an integer makes Integer.parseInt throw.
            return Integer.parseInt(getPrivateString(key, Integer.toString(defValue)));
        }

        public synchronized void setPrivateInt(String key, int newValue) {
            setPrivateString(key, Integer.toString(newValue));
        }

        public synchronized long getPrivateLong(String key, long defValue) {
            // Longs round-trip through Long.toString and Long.parseLong. For example, a stored
            // score of 1200 is encoded from "1200" and parsed back to 1200L.
            return Long.parseLong(getPrivateString(key, Long.toString(defValue)));
        }

        public synchronized void setPrivateLong(String key, long newValue) {
            setPrivateString(key, Long.toString(newValue));
        }
    }
}
