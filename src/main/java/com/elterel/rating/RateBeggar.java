/*
 * Decides when to ask the user for a store rating, starts the rating dialog and acts on its
 * answer. check waits one day before the first showing and three days between later ones; show
 * starts RateDialog for a result and records the count and time; handleActivityResult, fed from
 * the host activity's result callback, stops all future prompts once the user rates or declines.
 * Every piece of state lives in AbstractSettings, so it persists between calls.
 */
package com.elterel.rating;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.elterel.analytics.EasyTracker;
import com.elterel.application.AbstractApplication;
import com.elterel.application.AbstractSettings;
import com.elterel.util.NetworkUtils;

import java.util.Date;

public class RateBeggar
{
	private static final boolean ANALYTICS = true;
	/**
	 * One day in milliseconds, 24 * 3600 * 1000 = 86,400,000, so the next period is 259,200,000;
	 * both fit in an int.
	 */
	private static final int MAX_RATE_PERIOD = 24 * 3600 * 1000;
	private static final int MAX_RATE_PERIOD_NEXT = 3 * MAX_RATE_PERIOD;
	private static final int REQUEST_CODE_RATE = 2989;
	
	
	private RateBeggar()
	{
		
	}
	
	
	public static boolean check()
	{
		boolean result = false;
		// The do/while(false) block lets each test break out early to the single return.
		do
		{
			if (AbstractSettings.isGooglePlayRated())
			{
				break;
			}
			
			final long maxPeriod;
			long now = new Date().getTime();
			long lastDate = AbstractSettings.getLastRateRequest();
			// A zero stamp means no request was ever recorded; storing now starts the clock, so
			// the first prompt comes one full period after the first check rather than at once.
			if (lastDate == 0)
			{
				lastDate = now;
				AbstractSettings.setLastRateRequest(now);
			}
			// Once show has raised the count, the wait grows to three days, e.g. shown on day 0
			// means check is next true from day 3.
			if (AbstractSettings.getRateShown() == 0)
			{
				maxPeriod = MAX_RATE_PERIOD;
			}
			else
			{
				maxPeriod = MAX_RATE_PERIOD_NEXT;
			}
			
			if (now - lastDate >= maxPeriod)
			{
				result = true;
			}
		}
		while (false);
		return result;
	}
	
	public static void show(Activity activity, String link)
	{
    
		// Skipping here leaves the count and time untouched, so check keeps returning true until a
		// showing goes ahead.
		if (AbstractSettings.isGooglePlayRated())
		{
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(activity))
		{
			return;
		}
		new RateDialog.StartParams(activity).setLink(link).execute(REQUEST_CODE_RATE);
		
		// Counting and stamping happen right after the launch, before any answer, so a dialog
		// closed with "later" still pushes the next prompt three days out.
		int rateShown = AbstractSettings.getRateShown();
		AbstractSettings.setRateShown(rateShown + 1);
		AbstractSettings.setLastRateRequest((new Date()).getTime());
	}
	
	
	private static void eventRating(int rating)
	{
		if (ANALYTICS)
		{
			EasyTracker tracker = EasyTracker.getTracker();
			
			tracker.sendEvent("Rating", "RateDialogRated", "Rated_" + Integer.toString(rating), (long) rating);
		}
	}
	
	
	private static void eventRatingDoNotAsk()
	{
		if (ANALYTICS)
		{
			EasyTracker tracker = EasyTracker.getTracker();
			
			tracker.sendEvent("Rating", "RateDialogDoNotAsk", "DoNotAskClicked", 0L);
		}
	}
	
	
	public static boolean handleActivityResult(final Activity activity, final int requestCode, final Intent data)
	{
		boolean result = false;
		// Returns true for this request code whatever was chosen, telling the caller the result is
		// consumed; other codes give false.
		if (requestCode == REQUEST_CODE_RATE)
		{
			result = true;
			final RateDialog.Result r = new RateDialog.Result(data);
			// An item of 0, as read when no known choice was stored, matches neither case and
			// changes nothing.
			switch (r.getItemClicked())
			{
				case RateDialog.RESULT_RATE:
				{
					int rating = r.getRating();
					eventRating(rating);
					
					if (rating > 4)
					{
						showMarket(activity, r.getLink());
					}
					
					AbstractSettings.setGooglePlayRated(true);
					AbstractSettings.setRateShown(0);
				}
				break;
				
				case RateDialog.RESULT_DO_NOT_ASK:
				{
					eventRatingDoNotAsk();
					AbstractSettings.setGooglePlayRated(true);
					AbstractSettings.setRateShown(0);
				}
				break;
			}
		}
		
		return result;
	}
	
	
	public static void showMarket(final Activity activity, String link)
	{
		Intent intent = getRateIntent(link);
		activity.startActivity(fixGooglePlayIntent(intent));
	}
	
	
	/**
	 * Falls back to a Google Play web link when no app can handle the market:// intent.
	 */
	private static Intent fixGooglePlayIntent(Intent intent)
	{
		final PackageManager packageManager = AbstractApplication.getInstance().getPackageManager();
		if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty())
		{
			String data = intent.getDataString();
			if (!TextUtils.isEmpty(data))
			{
				String fixed = null;
				if (data.startsWith("market://details"))
				{
					fixed = data.replace("market://", "https://play.google.com/store/apps/");
				}
				else if (data.startsWith("market://search"))
				{
					fixed = data.replace("market://", "http://play.google.com/store/");
				}
				if (!TextUtils.isEmpty(fixed))
				{
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(fixed));
				}
			}
		}
		
		return intent;
	}
	
	private static Intent getRateIntent(String link)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// The store activity is not kept in the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		return intent;
	}
	
	
}
