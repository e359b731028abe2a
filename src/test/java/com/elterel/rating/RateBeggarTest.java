/*
 * Tests when the rating prompt is due, using a plain Activity as the game screen. Each test moves
 * the time of the last request back with lastAsked and asks check() whether a prompt is due. It
 * drives a whole prompt through answer(): show() starts RateDialog for a result, a
 * Robolectric-built RateDialog is pressed, and its result goes back through handleActivityResult.
 * FreshSettings.reset() in setUp gives every test empty settings, so the first check() sees no
 * recorded request.
 */
package com.elterel.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.elterel.application.AbstractSettings;
import com.elterel.application.FreshSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The game screen calls check() and show() at the end of each deal and hands results back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class RateBeggarTest {
    private static final String LINK = "market://details?id=com.fendezo";
    /**
     * One day in milliseconds: 24 * 3600 = 86,400, times 1000L gives 86,400,000; the L on the last
     * factor makes that multiplication long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Activity mGame;

    @Before
    public void setUp() {
        FreshSettings.reset();
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void lastAsked(long ago) {
        // Records a request made ago milliseconds before now, so check() measures its gap from
        // that moment.
        AbstractSettings.setLastRateRequest(System.currentTimeMillis() - ago);
    }

    /** Shows the prompt, presses the given answer in it and hands the result back. */
    private void answer(java.util.function.Consumer<RateDialog> press) {
        RateBeggar.show(mGame, LINK);
        final ShadowActivity.IntentForResult started = shadowOf(mGame).getNextStartedActivityForResult();
        // Takes the same intent off the plain started-activity queue as well, so later
        // getNextStartedActivity calls see only what the answer itself starts.
        assertEquals(started.intent, shadowOf(mGame).getNextStartedActivity());
        final RateDialog dialog = Robolectric.buildActivity(RateDialog.class, started.intent).setup().get();
        // Runs the tasks posted to the main looper so the dialog is fully laid out before the
        // press.
        shadowOf(Looper.getMainLooper()).idle();
        press.accept(dialog);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // handleActivityResult must recognise the prompt's request code and return true.
        assertTrue(RateBeggar.handleActivityResult(mGame, started.requestCode, shadowOf(dialog).getResultIntent()));
    }

    private static RatingBar stars(RateDialog dialog) {
        // Only the direct children of the dialog's root layout are searched; the method returns
        // null when none of them is a RatingBar.
        final ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof RatingBar) {
                return (RatingBar) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void asksAfterADayThenEveryThreeDaysUntilToldNotTo() {
        assertFalse(RateBeggar.check());
        // One minute short of a day, so it is still too soon.
        lastAsked(DAY - 60_000);
        assertFalse(RateBeggar.check());
        lastAsked(DAY);
        assertTrue(RateBeggar.check());

        // "Later" has the button id 0.
        answer(dialog -> dialog.findViewById(0).performClick());
        // Answering Later restarts the wait, which is now three days: two days is too soon and
        // three is due.
        assertFalse(RateBeggar.check());
        lastAsked(2 * DAY);
        assertFalse(RateBeggar.check());
        lastAsked(3 * DAY);
        assertTrue(RateBeggar.check());

        // Do not ask starts no activity, and the prompt is still not due thirty days later.
        answer(dialog -> dialog.findViewById(RateDialog.RESULT_DO_NOT_ASK).performClick());
        assertNull(shadowOf(mGame).getNextStartedActivity());
        lastAsked(30 * DAY);
        assertFalse(RateBeggar.check());
    }

    @Test
    public void asksOnlyOnlineAndFiveStarsOpenTheStore() {
        lastAsked(DAY);
        final ConnectivityManager network = mGame.getSystemService(ConnectivityManager.class);
        final NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the app is offline: show() starts nothing, and since no request
        // is recorded, check() stays true.
        shadowOf(network).setActiveNetworkInfo(null);
        RateBeggar.show(mGame, LINK);
        assertNull(shadowOf(mGame).getNextStartedActivity());
        assertTrue(RateBeggar.check());
        shadowOf(network).setActiveNetworkInfo(online);

        // Five stars send the player to the store.
        answer(dialog -> stars(dialog).setRating(5));
        // No store app here, so the web page of the store.
        final Intent store = shadowOf(mGame).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fendezo", store.getDataString());
        // After a rating the prompt is not due, even thirty days on.
        lastAsked(30 * DAY);
        assertFalse(RateBeggar.check());
    }
}
