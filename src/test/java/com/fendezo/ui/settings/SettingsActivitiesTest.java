/*
 * Robolectric tests open the preference screens and change list settings the way their dialogs
 * would. They check that PrefSettings reads the new values back and which result code each screen
 * reports on close. FreshSettings.reset before each test gives every test the default values, and
 * the tests assert those before changing anything.
 */
package com.fendezo.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.elterel.application.FreshSettings;
import com.elterel.view.card.CardSelectionMethod;
import com.fendezo.R;
import com.fendezo.core.game.Conventions;
import com.fendezo.ui.common.settings.CardOrder;
import com.fendezo.ui.common.settings.ConfirmBid;
import com.fendezo.ui.common.settings.PrefSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsActivitiesTest {

    @Before
    public void settingsOfThisApplication() {
        FreshSettings.reset();
    }

    /**
     * Idles the main looper after setup so the preference fragment is attached before a setting is
     * looked up.
     */
    private static FragmentActivity open(Class<? extends FragmentActivity> screen) {
        final FragmentActivity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks a value of a list setting as its dialog does. */
    private static void choose(FragmentActivity activity, int keyId, String value) {
        // The screens host their PreferenceFragmentCompat in android.R.id.content, and each
        // preference is found by the key string from resources.
        final PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final ListPreference preference = fragment.findPreference(activity.getString(keyId));
        // As the dialog does, the value is stored only when the change listener accepts it, so a
        // rejected value leaves the preference as it was.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    /**
     * The result code is read after finish(), which is when a screen is expected to have settled
     * on the result it reports.
     */
    private static int resultOnClose(Activity activity) {
        activity.finish();
        return shadowOf(activity).getResultCode();
    }

    @Test
    public void userSettingsAreReadBackAndAShownOneChangedReportsOk() {
        // Read once, so the cached values must be dropped by the screens.
        assertEquals(ConfirmBid.SMART, PrefSettings.getConfirmBid());
        assertEquals(CardOrder.ASCENDING, PrefSettings.getCardOrder());

        // Changing only bid confirmation must still close CANCELED although the value is saved;
        // the second screen, which changes card order and turn action, must report OK, so the
        // result code depends on which setting changed.
        FragmentActivity screen = open(UserSettingsActivity.class);
        choose(screen, R.string.pref_bid_confirm, "ALWAYS");
        assertEquals(Activity.RESULT_CANCELED, resultOnClose(screen));
        assertEquals(ConfirmBid.ALWAYS, PrefSettings.getConfirmBid());

        screen = open(UserSettingsActivity.class);
        choose(screen, R.string.pref_card_order, "DESCENDING");
        choose(screen, R.string.pref_turn_action, "DRAG_AND_DROP");
        assertEquals(Activity.RESULT_OK, resultOnClose(screen));
        assertEquals(CardOrder.DESCENDING, PrefSettings.getCardOrder());
        assertEquals(CardSelectionMethod.DRAG_AND_DROP, PrefSettings.getTurnAction());
    }

    @Test
    public void conventionsAndTheTourGameStyleAreReadBack() {
        // After the reset the game style is LENINGRAD; the tour settings screen below must write
        // the same setting this getter reads.
        assertEquals(Conventions.GameStyle.LENINGRAD, PrefSettings.getGameStyle());

        choose(open(GameSettingsActivity.class), R.string.pref_whist_gentleman, "false");
        assertFalse(PrefSettings.getConventionsProvider().getGentlemanWhist());

        choose(open(TourSettingsActivity.class), R.string.pref_game_style, "SOCHI");
        assertEquals(Conventions.GameStyle.SOCHI, PrefSettings.getGameStyle());
    }
}
