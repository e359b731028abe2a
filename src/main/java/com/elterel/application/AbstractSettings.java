/*
 * Static facade over key-value storage for app-wide settings, such as language, purchase state,
 * card resources and rating prompts. The single instance comes lazily from the application's
 * onCreateSettings, and its constructor builds every key from a prefix, so keys carry the
 * subclass's namespace. Getters supply a default when a key was never written. Values defined by
 * preference resources are read through a lazily created caching adapter over the same storage.
 */
package com.elterel.application;

import android.text.TextUtils;

import com.elterel.resources.AbstractResource;

public abstract class AbstractSettings {
	/**
	 * Created by the application subclass rather than here.
	 */
	private static AbstractSettings sInstance;

	/**
	 * Holds the instance's own mStorage, so accessors that use getStorage() and those that use
	 * i.mStorage reach the same object.
	 */
	private static AbstractSettingsStorage sStorage;

	private static UserSettingsAdapter sUserSettingsAdapter;

	private final AbstractSettingsStorage mStorage;

	private final String KEY_LAST_VERSION_CODE;
	private final String KEY_LANGUAGE;
	private final String KEY_FULL_VERSION;
	private final String KEY_CARDS_RESOURCE;
	private final String KEY_SHIRT_RESOURCE;
	private final String KEY_GOOGLE_PLAY_RATED;
	private final String KEY_RATE_SHOWN;
	private final String KEY_LAST_RATE_REQUEST;
	private final String KEY_SETTINGS_MIGRATED;
	private final String KEY_SHOW_SOLITAIRE_PROMOTION;

	private static AbstractSettings getInstance() {
		if (sInstance == null) {
			// The first call requires AbstractApplication's instance to exist already, and
			// onCreateSettings must not call back into these static getters.
			sInstance = AbstractApplication.getInstance().onCreateSettings();
		}
		return sInstance;
	}
	
	protected static AbstractSettingsStorage getStorage() {
		if (sStorage == null) {
			sStorage = getInstance().mStorage;
		}
		return sStorage;
	}
	
	protected static UserSettingsAdapter getUserSettingsAdapter() {
		if (sUserSettingsAdapter == null) {
			// Key names and defaults for this adapter come from the application's resources.
			sUserSettingsAdapter = new CachedUserSettingsAdapter(AbstractApplication.getInstance(), getStorage());
		}
		return sUserSettingsAdapter;
	}
	
	public static void clearUserSettingsCache() {
		// Does nothing if the adapter was never created, because instanceof is false for null.
		if (sUserSettingsAdapter instanceof CachedUserSettingsAdapter) {
			((CachedUserSettingsAdapter)sUserSettingsAdapter).clearUserSettingsCache();
		}
	}

	/**
	 * For example, prefix "game" makes the language key "game.settings.ui.KEY_LANGUAGE".
	 */
	public AbstractSettings(String prefix, AbstractSettingsStorage storage) {
		mStorage = storage;
		KEY_LAST_VERSION_CODE = prefix + ".settings.KEY_LAST_VERSION_CODE";
		KEY_LANGUAGE = prefix + ".settings.ui.KEY_LANGUAGE";
		KEY_FULL_VERSION = prefix + ".settings.KEY_FULL_VERSION";
		KEY_CARDS_RESOURCE = prefix + ".settings.KEY_CARDS_RESOURCE";
		KEY_SHIRT_RESOURCE = prefix + ".settings.KEY_SHIRT_RESOURCE";
		KEY_GOOGLE_PLAY_RATED = prefix + ".settings.KEY_GOOGLE_PLAY_RATED";
		// The stored key string differs from the field name; changing it would orphan counts
		// already saved under it.
		KEY_RATE_SHOWN = prefix + ".settings.KEY_RATE_SKIPPED";
		KEY_LAST_RATE_REQUEST = prefix + ".settings.KEY_LAST_RATE_REQUEST";
		KEY_SETTINGS_MIGRATED = prefix + ".settings.KEY_SETTINGS_MIGRATED";
		KEY_SHOW_SOLITAIRE_PROMOTION = prefix + ".settings.KEY_SHOW_SOLITAIRE_PROMOTION";
	}

	protected abstract boolean onGetFullScreen();
	protected abstract AbstractResource getDefaultResource();

	public static boolean isFullScreen() {
		return getInstance().onGetFullScreen();
	}
	
	public static int getLastVersionCode() {
		final AbstractSettings i = getInstance();
		// Returns 0 when no version code was ever saved.
		return i.mStorage.getInt(i.KEY_LAST_VERSION_CODE, 0);
	}

	public static void setLastVersionCode(int versionCode) {
		final AbstractSettings i = getInstance();
		i.mStorage.setInt(i.KEY_LAST_VERSION_CODE, versionCode);
	}

	public static String getLanguage() {
		final AbstractSettings i = getInstance();
		String language = i.mStorage.getString(i.KEY_LANGUAGE, "");
		// An empty or missing value becomes "en", so callers never get an empty language.
		return TextUtils.isEmpty(language) ? "en" : language;
	}

	public static void setLanguage(String language) {
		final AbstractSettings i = getInstance();
		i.mStorage.setString(i.KEY_LANGUAGE, language);
	}

	public static boolean isFullVersion() {
		return getStorage().getBoolean(getInstance().KEY_FULL_VERSION, false);
	}

	public static void setFullVersion(boolean isFullVersion) {
		getStorage().setBoolean(getInstance().KEY_FULL_VERSION, isFullVersion);
	}

	public static String getCardsResource() {
		final AbstractSettings i = getInstance();
		// Falls back to the id of the subclass's default resource; the shirt getter uses the same
		// default.
		return getStorage().getString(i.KEY_CARDS_RESOURCE, i.getDefaultResource().getId());
	}

	public static void setCardsResource(String id) {
		getStorage().setString(getInstance().KEY_CARDS_RESOURCE, id);
	}

	public static String getShirtResource() {
		final AbstractSettings i = getInstance();
		return getStorage().getString(i.KEY_SHIRT_RESOURCE, i.getDefaultResource().getId());
	}

	public static void setShirtResource(String id) {
		getStorage().setString(getInstance().KEY_SHIRT_RESOURCE, id);
	}

	public static boolean isGooglePlayRated() {
		return getStorage().getBoolean(getInstance().KEY_GOOGLE_PLAY_RATED, false);
	}

	public static void setGooglePlayRated(boolean isGooglePlayRated) {
		getStorage().setBoolean(getInstance().KEY_GOOGLE_PLAY_RATED, isGooglePlayRated);
	}

	public static long getLastRateRequest() {
		// Returns 0 when no rate request was ever recorded.
		return getStorage().getLong(getInstance().KEY_LAST_RATE_REQUEST, 0L);
	}

	public static void setLastRateRequest(long rateRequest) {
		getStorage().setLong(getInstance().KEY_LAST_RATE_REQUEST, rateRequest);
	}

	public static int getRateShown() {
		return getStorage().getInt(getInstance().KEY_RATE_SHOWN, 0);
	}

	public static void setRateShown(int rateShown) {
		getStorage().setInt(getInstance().KEY_RATE_SHOWN, rateShown);
	}

	public static boolean areSettingsMigrated() {
		return getStorage().getBoolean(getInstance().KEY_SETTINGS_MIGRATED, false);
	}

	public static void setSettingsMigrated(boolean migrated) {
		getStorage().setBoolean(getInstance().KEY_SETTINGS_MIGRATED, migrated);
	}

	public static boolean showSolitairePromotion() {
		// Defaults to true, so the promotion shows until it is turned off.
		return getStorage().getBoolean(getInstance().KEY_SHOW_SOLITAIRE_PROMOTION, true);
	}

	public static void setShowSolitairePromotion(boolean show) {
		getStorage().setBoolean(getInstance().KEY_SHOW_SOLITAIRE_PROMOTION, show);
	}
}
