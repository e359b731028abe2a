/*
 * Keeps a process-wide instance of the application, set in the constructor, and offers static
 * accessors that delegate to it for fonts, an analytics tracker and resources in the app's chosen
 * language. onCreate records the system locale as the default, reads the saved language from
 * AbstractSettings and switches locale if the language differs. setAppLocale updates the JVM
 * default locale and the resource configuration, and calls onLocaleChanged first so that cached
 * localized resources are dropped and rebuilt on the next request.
 */
package com.elterel.application;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.elterel.activity.LocaleManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

public abstract class AbstractApplication extends MultiDexApplication {
	private static AbstractApplication sInstance;
	private static Locale defLocale;
	private static Locale appLocale;

	private Tracker mTracker;

	private Resources mLocalizedResources;

	public static AbstractApplication getInstance() {
		return sInstance;
	}
	
	public static Resources getLocalizedResources() {
		return sInstance.getLocalizedResourcesImpl();
	}

	private Resources getLocalizedResourcesImpl() {
		// Requires onCreate to have run, since appLocale is null until then.
		if (!appLocale.equals(defLocale)) {
			if (mLocalizedResources == null) {
				// Built once per chosen locale and reused until onLocaleChanged clears it.
				mLocalizedResources = LocaleManager.createLocalizedContext(this, appLocale).getResources();
			}
			return mLocalizedResources;
		} else {
			return getResources();
		}
	}

	public AbstractApplication() {
		// Set at construction, so static accessors work before onCreate, though locale-related
		// ones still need onCreate.
		sInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appLocale = defLocale = getResources().getConfiguration().locale;
		// For example, with a German system locale and nothing saved, getLanguage yields "en",
		// which differs from "de", so the app switches to English.
		final String language = AbstractSettings.getLanguage();
		if (!TextUtils.isEmpty(language)) {
			if (!defLocale.getLanguage().equals(language)) {
				setAppLocale(language);
			}
		}
	}


	public static void setAppLocale(String loc) {
		final Configuration config = sInstance.getResources().getConfiguration();
		// Falling back to defLocale keeps the full system locale: with default en_US, "en" stays
		// en_US, while "fr" gives a language-only Locale.
		appLocale = !TextUtils.isEmpty(loc) && !defLocale.getLanguage().equals(loc) ? new Locale(loc) : defLocale;
		setAppLocaleIntoConfiguration(config);
	}

	private static void setAppLocaleIntoConfiguration(Configuration config) {
		// Only a real change clears the cache and updates the configuration.
		if (!config.locale.equals(appLocale)) {
			sInstance.onLocaleChanged();
			Locale.setDefault(appLocale);
			config.locale = appLocale;
			final Resources resources = sInstance.getResources();
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}

	/**
	 * Synchronized so that concurrent first calls create a single tracker.
	 */
	synchronized private Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(getTrackingId());
			mTracker.enableAutoActivityTracking(true);
		}
		return mTracker;
	}

	protected abstract String getTrackingId();

	/**
	 * Overrides need to call super, or cached resources stay in the old language.
	 */
	protected void onLocaleChanged() {
		mLocalizedResources = null;
	}

	protected abstract AbstractSettings onCreateSettings();

	protected abstract Typeface onGetRegularFont();
	
	protected abstract Typeface onGetSemiboldFont();

	public static Typeface getRegularFont() {
		return sInstance.onGetRegularFont();
	}
	
	public static Typeface getSemiboldFont() {
		return sInstance.onGetSemiboldFont();
	}

	public static Tracker getAnalytics() {
		return sInstance.getDefaultTracker();
	}
}
