/*
 * Counts finished games and, once the count passes a threshold that doubles with each prompt, asks
 * the player first to rate the app on the store and then to like a social page. addGame feeds the
 * counter, show opens a three-button dialog whose request code is its message string id, and
 * handleActivityResult reacts to the button id that comes back. All state lives in PrefSettings,
 * and resetting both counters to zero restarts the cycle.
 */
package com.fendezo.ui.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.fendezo.R;
import com.fendezo.ui.activities.MenuActivity;

public class RateBeggar {

	/**
	 * Base of the prompt threshold; it is shifted left by the number of prompts already shown.
	 */
	private static final int RATE_GAME_COUNT_BASE = 2;

	private static final String GOOGLE_PLAY_LINK = "market://details?id=com.fendezo";

	private RateBeggar(){}

	/**
	 * Counts the game and returns true only while at least one of the two ratings is still
	 * missing.
	 */
	public static boolean addGame() {
		final boolean rateShow = PrefSettings.isGooglePlayRated() && PrefSettings.isSocialRated();
		if (!rateShow) {
			PrefSettings.setGamesWithoutRate(PrefSettings.getGamesWithoutRate() + 1);
			return true;
		}
		return false;
	}

	public static void show(final Activity activity) {
		// The threshold is 2 << rateShown: with no prompt shown yet the dialog needs more than 2
		// games, after one prompt more than 4, after two more than 8.
		if (PrefSettings.getGamesWithoutRate() <= (RATE_GAME_COUNT_BASE << PrefSettings
				.getRateShown())) {
			return;
		}

		if (PrefSettings.isGooglePlayRated() && PrefSettings.isSocialRated()) {
			return;
		}

		if (!PrefApplication.isNetworkAvailable()) {
			return;
		}

		int textId = 0;
		int rateButtonId = 0;
		int neutralButtonId = 0;

		if (!PrefSettings.isGooglePlayRated()) {
			textId = R.string.ratetext_gp;
			rateButtonId = R.string.rate;
			neutralButtonId = R.string.later;
		} else if (!PrefSettings.isSocialRated()) {
			textId = R.string.ratetext;
			rateButtonId = R.string.like;
			neutralButtonId = R.string.later;
		}
		if (textId != 0) {
			// The message id doubles as the request code, and the tapped button's string id is
			// expected back as the result code.
			new MenuActivity.StartParams(activity).addButton(rateButtonId).addButton(
					neutralButtonId).addButton(R.string.do_not_ask).setMessage(textId).execute(
					textId);

			// Counted even if the player taps later, so the next threshold doubles.
			PrefSettings.setRateShown(PrefSettings.getRateShown() + 1);
		}
	}

	/**
	 * Returns false for request codes that show never raises, so callers can pass those results
	 * on.
	 */
	public static boolean handleActivityResult(final Activity activity, int requestCode,
			int resultCode) {
		boolean result = true;
		switch (requestCode) {
			case R.string.ratetext_gp: {
				switch (resultCode) {
					// Falls through so a rate tap, like do not ask, stops store prompts and resets
					// both counters; later matches no case and changes nothing.
					case R.string.rate:
						try {
							activity.startActivity(getRateIntent(GOOGLE_PLAY_LINK));
						} catch (ActivityNotFoundException e) {
							// No installed app handles the store link.
						}
						// falls through

					case R.string.do_not_ask:
						PrefSettings.setGooglePlayRated(true);
						PrefSettings.setRateShown(0);
						PrefSettings.setGamesWithoutRate(0);
						break;
				}
				break;
			}
			case R.string.ratetext: {
				switch (resultCode) {
					case R.string.like:
						final String ratemeURL = activity.getResources().getString(R.string.ratelink);
						activity.startActivity(getRateIntent(ratemeURL));
						PrefSettings.setSocialRated(true);
						break;

					case R.string.do_not_ask:
						PrefSettings.setSocialRated(true);
						PrefSettings.setRateShown(0);
						PrefSettings.setGamesWithoutRate(0);
						break;
				}
				break;
			}
			default: {
				result = false;
				break;
			}
		}
		return result;
	}

	private static Intent getRateIntent(final String url) {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NO_HISTORY keeps the opened page out of the back stack once the user leaves it;
		// NEW_DOCUMENT opens it as its own task.
		rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		return rateIntent;
	}

}
