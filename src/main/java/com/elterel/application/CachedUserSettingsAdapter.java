/*
 * Adds an in-memory cache to UserSettingsAdapter, keyed by the preference key's resource id. Each
 * getter returns the cached value if present, otherwise reads through super and stores the result.
 * setListEnum writes only when the value differs from the cached one. Writes made another way,
 * such as the inherited setCheckBoxBoolean or direct storage calls, do not update the cache, so
 * clearUserSettingsCache must run before getters can see them.
 */
package com.elterel.application;

import android.content.Context;
import android.util.SparseArray;

public class CachedUserSettingsAdapter extends UserSettingsAdapter {
	
	/**
	 * Created on the first store; values of mixed types share one map.
	 */
	private SparseArray<Object> mUserSettingsCache;
		
	public CachedUserSettingsAdapter(Context context, AbstractSettingsStorage storage) {
		super(context, storage);
	}
		
	@SuppressWarnings("unchecked")
	private final <T> T getCachedValue(int keyResId) {
		if (mUserSettingsCache == null) {
			return null;
		}
		final Object value = mUserSettingsCache.get(keyResId);
		// Unchecked cast: reading one key id through two getters of different types, such as
		// getString then getListBoolean, fails with ClassCastException at the caller.
		return value == null ? null : (T)value;
	}
	
	private final void storeValueInCache(int keyResId, Object value) {
		if (mUserSettingsCache == null) {
			mUserSettingsCache = new SparseArray<Object>();
		}
		mUserSettingsCache.put(keyResId, value);
	}
	
	public final void clearUserSettingsCache() {
		if (mUserSettingsCache != null) {
			mUserSettingsCache.clear();
		}
	}	
	
	@Override
	public String getString(int keyResId, int defaultResId) {
		String value = getCachedValue(keyResId);
		// A null result counts as "not cached", so a null read from storage is fetched again on
		// every call.
		if (value == null) {
			value = super.getString(keyResId, defaultResId);
			storeValueInCache(keyResId, value);
		}
		return value;
	}

	@Override
	public boolean getListBoolean(int keyResId, int defaultResId) {
		Boolean value = getCachedValue(keyResId);
		if (value == null) {
			value = super.getListBoolean(keyResId, defaultResId);
			storeValueInCache(keyResId, value);
		}
		return value;
	}
	
	@Override
	public boolean getCheckBoxBoolean(int keyResId, int defaultResId) {
		Boolean value = getCachedValue(keyResId);
		if (value == null) {
			value = super.getCheckBoxBoolean(keyResId, defaultResId);
			storeValueInCache(keyResId, value);
		}
		return value;
	}
	
	@Override
	public int getListInt(int keyResId, int defaultResId) {
		Integer value = getCachedValue(keyResId);
		if (value == null) {
			value = super.getListInt(keyResId, defaultResId);
			storeValueInCache(keyResId, value);
		}
		return value;
	}
	
	@Override
	public <T extends Enum<T>> T getListEnum(Class<T> enumType, int keyResId, int defaultResId) {
		T value = getCachedValue(keyResId);
		if (value == null) {
			value = super.getListEnum(enumType, keyResId, defaultResId);
			storeValueInCache(keyResId, value);
		}
		return value;
	}

	@Override
	public <T extends Enum<T>> void setListEnum(int keyResId, T value) {
		T oldValue = getCachedValue(keyResId);
		// Before the first read, or after a clear, oldValue is null and the write always happens.
		if (oldValue == null || !oldValue.equals(value)) {
			super.setListEnum(keyResId, value);
			storeValueInCache(keyResId, value);
		}
	}
}
