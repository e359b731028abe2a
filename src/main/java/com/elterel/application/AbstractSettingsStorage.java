/*
 * Abstract typed key-value store: subclasses implement get and set for booleans, ints, longs and
 * strings. The final helpers store an enum as its constant name and parse it back, falling back to
 * a default when the stored text is empty or names no constant.
 */
package com.elterel.application;

import android.text.TextUtils;
import android.util.Log;

public abstract class AbstractSettingsStorage {
	public abstract boolean getBoolean(String key, boolean defaultValue);
	public abstract int getInt(String key, int defaultValue);
	public abstract long getLong(String key, long defaultValue);
	public abstract String getString(String key, String defaultValue);
	
	public final <T extends Enum<T>> T getEnum(Class<T> enumType, String key, T defaultValue) {
		// An empty or missing string returns the default without parsing.
		String str = getString(key, "");
		if (TextUtils.isEmpty(str)) {
			return defaultValue;
		}
		T value = null;
		try {
			value = Enum.valueOf(enumType, str);
		} catch(Exception e) {
			Log.w(this.getClass().getSimpleName(), e);
		}
		return value != null ? value : defaultValue;
	}
	
	public final <T extends Enum<T>> T getEnum(Class<T> enumType, String key, String defaultValue) {
		String str = getString(key, "");
		if (TextUtils.isEmpty(str)) {
			// The default is a constant name here; an invalid name makes valueOf throw, and that
			// exception is not caught.
			return Enum.valueOf(enumType, defaultValue);
		}
		T value = null;
		try {
			value = Enum.valueOf(enumType, str);
		} catch(Exception e) {
			Log.w(this.getClass().getSimpleName(), e);
		}
		return value != null ? value : Enum.valueOf(enumType, defaultValue);
	}
	public abstract void setBoolean(String key, boolean value);
	public abstract void setInt(String key, int value);
	public abstract void setLong(String key, long value);
	public abstract void setString(String key, String value);
	
	public final <T extends Enum<T>> void setEnum(String key, T value) {
		// Uses name(), which Enum.valueOf reverses in the getters.
		setString(key, value.name());
	}
}
