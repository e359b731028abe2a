/*
 * Builds an Intent aimed at a given activity class from a launching Activity, and launches it
 * either plainly or for a result, with a hook that subclasses fill just before launch. A wrapper
 * built around an existing Intent has no launching Activity, so it only holds that Intent for
 * subclasses and cannot execute.
 */
package com.elterel.util;

import android.app.Activity;
import android.content.Intent;

public abstract class ActivityStartIntentWrapper {
	private final Activity mActivity;
	protected final Intent mIntent;	

	/**
	 * Called before every launch so subclasses can adjust mIntent.
	 */
	protected void onPrepareIntent() {}
	
	protected ActivityStartIntentWrapper(Activity activity, Class<? extends Activity> activityClass) {
		mActivity = activity;
		mIntent = new Intent(mActivity, activityClass);
	}

	public ActivityStartIntentWrapper(Intent intent) {
		mActivity = null;
		mIntent = intent;
	}
	
	public void execute(int requestCode) {
		internalExecute(requestCode, true);
	}
	
	public void execute() {
		internalExecute(0, false);
	}
	
	/**
	 * Both execute overloads end here, and requestCode is ignored when forResult is false.
	 */
	private void internalExecute(int requestCode, boolean forResult) {
		if (mActivity == null)
			throw new IllegalStateException("This ActivityIntentWrapper was created only as a wrapper for existing intent of activity");
		onPrepareIntent();
		if (!forResult)
			mActivity.startActivity(mIntent);
		else
			mActivity.startActivityForResult(mIntent, requestCode);
	}
}
