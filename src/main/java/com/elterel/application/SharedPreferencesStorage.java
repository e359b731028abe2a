/*
 * Wraps one SharedPreferences file, opened once in the constructor, behind the
 * AbstractSettingsStorage getters and setters. Each read returns the caller's default when the key
 * is absent, and each write is its own edit.
 */
package com.elterel.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in a private SharedPreferences file. Writes are committed before returning.
 */
public class SharedPreferencesStorage extends AbstractSettingsStorage {
	private final SharedPreferences mSharedPreferences;

	public SharedPreferencesStorage(Context context, String name) {
		// MODE_PRIVATE keeps the file to this app, and the same name opens the same file, so
		// instances sharing a name see each other's writes.
		mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		return mSharedPreferences.getBoolean(key, defaultValue);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		// If a key holds a value of another type, the platform throws ClassCastException instead
		// of returning the default.
		return mSharedPreferences.getInt(key, defaultValue);
	}

	@Override
	public long getLong(String key, long defaultValue) {
		return mSharedPreferences.getLong(key, defaultValue);
	}

	@Override
	public String getString(String key, String defaultValue) {
		return mSharedPreferences.getString(key, defaultValue);
	}

	@Override
	public void setBoolean(String key, boolean value) {
		// commit() stores the value synchronously on the calling thread, so a read right after it
		// returns the new value.
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	@Override
	public void setInt(String key, int value) {
		mSharedPreferences.edit().putInt(key, value).commit();
	}

	@Override
	public void setLong(String key, long value) {
		mSharedPreferences.edit().putLong(key, value).commit();
	}

	@Override
	public void setString(String key, String value) {
		mSharedPreferences.edit().putString(key, value).commit();
	}
}
