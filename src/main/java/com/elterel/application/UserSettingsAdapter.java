/*
 * Looks up setting key names and defaults in the app's string and boolean resources by resource
 * id, then reads or writes them in the given storage. List preferences are stored as text and
 * converted here to booleans, ints or enums.
 */
package com.elterel.application;

import android.content.Context;
import android.content.res.Resources;

public class UserSettingsAdapter {
	
	private final Resources mResources;
	private final AbstractSettingsStorage mStorage;
		
	public UserSettingsAdapter(Context context, AbstractSettingsStorage storage) {
		mResources = context.getResources();
		mStorage = storage;
	}
		
	public String getString(int keyResId, int defaultResId) {
		return mStorage.getString(mResources.getString(keyResId), mResources.getString(defaultResId));
	}
	
	public boolean getListBoolean(int keyResId, int defaultResId) {
		// Only the text "true", in any case, gives true; anything else gives false.
		return Boolean.parseBoolean(getString(keyResId, defaultResId));
	}
	
	public boolean getCheckBoxBoolean(int keyResId, int defaultResId) {
		// Checkbox values are stored as real booleans, with a boolean resource as the default.
		return mStorage.getBoolean(mResources.getString(keyResId), mResources.getBoolean(defaultResId));
	}
	
	public int getListInt(int keyResId, int defaultResId) {
		// Throws NumberFormatException if the stored or default text is not an integer.
		return Integer.parseInt(getString(keyResId, defaultResId));
	}
	
	public <T extends Enum<T>> T getListEnum(Class<T> enumType, int keyResId, int defaultResId) {
		// The default resource holds the name of an enum constant.
		return mStorage.getEnum(enumType, mResources.getString(keyResId), mResources.getString(defaultResId));
	}

	public <T extends Enum<T>> void setListEnum(int keyResId, T value) {
		mStorage.setEnum(mResources.getString(keyResId), value);
	}
	
	public void setCheckBoxBoolean(int keyResId, boolean value) {
		mStorage.setBoolean(mResources.getString(keyResId), value);
	}
}
