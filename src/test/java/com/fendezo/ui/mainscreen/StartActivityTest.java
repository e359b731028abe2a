/*
 * Robolectric tests drive the main menu on a landscape tablet-sized configuration. They check
 * which buttons it shows, how a language flag rebuilds the screen in that language, and how
 * full-version ownership from the billing stub hides the premium button or leaves it in place.
 * Each test drains the main looper after setup so posted work has run before any assertion. The
 * teardown undoes the shared ownership stub and preference changes, so every test starts on the
 * free version and in English.
 */
package com.fendezo.ui.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.OwnedProducts;
import com.elterel.activity.MenuActivity;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.ui.common.settings.PrefSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartActivityTest {

    /**
     * Builds the activity through its full create, start and resume setup, then idles the main
     * looper so callbacks posted during setup have landed before the test reads any view.
     */
    private static StartActivity start() {
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A missing id counts as not shown, so a view absent from the layout and a hidden one fail the
     * same way.
     */
    private static boolean shown(Activity activity, int id) {
        final View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Takes the last three children of the single-game button's parent as the language flags, in
     * order, and returns their image alphas: 255 is fully opaque and 63 is about a quarter of
     * that.
     */
    private static List<Integer> flagAlphas(Activity activity) {
        final List<Integer> alphas = new ArrayList<>();
        final ViewGroup root = (ViewGroup) activity.findViewById(R.id.single_game).getParent();
        // Each of these children is cast to ImageView, so a different view type among the last
        // three throws ClassCastException rather than failing an assertion.
        for (int i = root.getChildCount() - 3; i < root.getChildCount(); i++) {
            alphas.add(((ImageView) root.getChildAt(i)).getImageAlpha());
        }
        return alphas;
    }

    /**
     * Preferences and the owned-products stub are static across tests in one process, so each
     * test's changes are undone here: no owned products, the free version, and English.
     */
    @After
    public void unpaid() {
        OwnedProducts.set();
        PrefSettings.setFullVersion(false);
        PrefSettings.setLanguage("en");
    }

    @Test
    public void startsWithTheApplicationSettingsAndShowsItsButtons() {
        final StartActivity activity = start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof PrefApplication);
        for (int id : new int[] {R.id.single_game, R.id.tournament, R.id.info, R.id.help, R.id.market, R.id.premium}) {
            assertTrue(shown(activity, id));
        }
        assertFalse(shown(activity, R.id.poker_school));
        // The three language flags (en, uk, ru) come last; only the stored language (English by
        // default) is opaque.
        assertEquals(List.of(255, 63, 63), flagAlphas(activity));
    }

    @Test
    public void aLanguageFlagSwitchesTheScreenToItsLanguage() {
        // The controller is kept rather than the activity, because after the flag click the test
        // reads the activity from the controller again and expects a screen rebuilt in the new
        // language.
        final ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        final ViewGroup root = (ViewGroup) controller.get().findViewById(R.id.single_game).getParent();
        // Among the three flags, the second from the end is the middle one, which is Ukrainian in
        // the order en, uk, ru.
        root.getChildAt(root.getChildCount() - 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final StartActivity recreated = controller.get();
        assertEquals("uk", PrefSettings.getLanguage());
        assertEquals("Одиночна гра", ((TextView) ((ViewGroup) recreated.findViewById(R.id.single_game)).getChildAt(0)).getText().toString());
        assertEquals(List.of(63, 255, 63), flagAlphas(recreated));
        // The asset folder is a string resource, so this checks that the resource locale switched
        // as well as the stored preference.
        assertEquals("uk", recreated.getString(R.string.asset_folder));
    }

    @Test
    public void hidesPremiumOnceTheBillingClientReportsTheFullVersionOwned() {
        // Ownership is set before the activity starts, so it is already in place when the activity
        // sets up billing.
        OwnedProducts.set("full_version");

        final StartActivity activity = start();

        assertTrue(PrefSettings.isFullVersion());
        assertFalse(shown(activity, R.id.premium));
        assertTrue(shown(activity, R.id.single_game));
    }

    @Test
    public void buyingFromThePremiumMenuWarnsAndStaysUnpaid() {
        final StartActivity activity = start();
        activity.findViewById(R.id.premium).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        // The premium button is expected to open MenuActivity for a result rather than finish or
        // change the screen directly.
        final ShadowActivity.IntentForResult menu = shadow.getNextStartedActivityForResult();
        assertEquals(MenuActivity.class.getName(), menu.intent.getComponent().getClassName());

        // Replies OK with an empty intent, as if the buy item were chosen; the test then expects
        // the unable-to-buy alert and the premium button still shown.
        shadow.receiveResult(menu.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.billing_unable_to_buy),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(PrefSettings.isFullVersion());
        assertTrue(shown(activity, R.id.premium));
    }
}
