/*
 * Holds an Intent for sending an activity result back, either a new empty one or one supplied by
 * the caller.
 */
package com.elterel.util;

import android.content.Intent;

public class ActivityResultIntentWrapper {
	protected final Intent mIntent;
	
	public ActivityResultIntentWrapper() {
		mIntent = new Intent();
	}

	public ActivityResultIntentWrapper(Intent intent) {
		mIntent = intent;
	}
	
	public Intent getIntent() {
		return mIntent;
	}
}
