/*
 * Robolectric tests follow the tournament as the main menu runs it. The Tournament button opens
 * the city map or resumes a started tour game, and a city pick goes back through the menu to the
 * level details. Start there creates a tour game in GameActivity, and the result the game returns
 * to the menu decides whether the next city unlocks and which screen opens next. Robolectric
 * records started activities instead of launching them, so the static helpers build each one from
 * its intent and pass results back by hand. They search visible view trees by type, text or
 * background resource.
 */
package com.fendezo.ui.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.OwnedProducts;
import com.elterel.activity.HelpActivity;
import com.elterel.activity.MenuActivity;
import com.elterel.view.DecorativeTextView;
import com.fendezo.R;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.ui.common.GameResult;
import com.fendezo.ui.common.GameStartParams;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.GameActivity;
import com.fendezo.ui.game.GameOverTest;
import com.fendezo.ui.game.GameTestSupport;
import com.fendezo.ui.game.views.AvatarView;
import com.fendezo.ui.integration.CoreWrapper;
import com.fendezo.ui.mainscreen.StartActivity;
import com.fendezo.ui.newgame.view.GameSpinnerView;
import com.fendezo.ui.settings.TourSettingsActivity;
import com.fendezo.ui.tour.activities.LevelDetailsActivity;
import com.fendezo.ui.tour.activities.NewTournamentActivity;
import com.fendezo.ui.tour.view.TournamentLevelView;
import com.fendezo.ui.tour.view.TournamentScrollView;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tournament as StartActivity runs it: map, level details, tour game result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TournamentTest {

    @After
    public void reset() {
        GameTestSupport.tearDown();
        OwnedProducts.set();
        PrefSettings.setFullVersion(false);
        PrefSettings.setLastAvailableLevelId(0);
        PrefSettings.setTourGameStarted(false);
    }

    /**
     * Idles the main looper after opening so the menu's posted setup, including its billing reply,
     * has run before a test taps anything.
     */
    static StartActivity start() {
        final StartActivity start = GameTestSupport.opened(Robolectric.buildActivity(StartActivity.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /**
     * Depth-first in child order, it keeps views of the given type that are VISIBLE and never
     * descends into a group that is not visible. Callers rely on this order: the first TextView of
     * a city view is its name.
     */
    static <T extends View> List<T> find(View view, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Collects the texts of visible TextViews in the same depth-first order, so an index or a
     * contains check matches what is on screen.
     */
    static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        for (TextView text : find(view, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Identifies a button by the drawable resource its background was created from, read through
     * the drawable's Robolectric shadow; if no visible button matches, it throws AssertionError so
     * the test fails at that point.
     */
    static Button button(Activity activity, int backgroundId) {
        for (Button button : find(activity.getWindow().getDecorView(), Button.class)) {
            if (shadowOf(button.getBackground()).getCreatedFromResId() == backgroundId) {
                return button;
            }
        }
        throw new AssertionError("no button");
    }

    static void click(Activity activity, String text) {
        GameTestSupport.click(GameTestSupport.findByText(activity.getWindow().getDecorView(), text));
    }

    /** Taps Tournament on the main menu: a started tour resumes in GameActivity, else the map opens. */
    static ShadowActivity.IntentForResult tapTournament(StartActivity start) {
        // GameButton takes no second click within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        start.findViewById(R.id.tournament).performClick();
        // The menu starts either GameActivity or the map for a result, and each caller checks
        // which one it got.
        return shadowOf(start).getNextStartedActivityForResult();
    }

    /** Opens the map the menu asked for and waits until its cities are in place. */
    static ActivityController<NewTournamentActivity> openMap(ShadowActivity.IntentForResult started) {
        assertEquals(NewTournamentActivity.class.getName(), started.intent.getComponent().getClassName());
        final ActivityController<NewTournamentActivity> map =
                Robolectric.buildActivity(NewTournamentActivity.class, started.intent).setup();
        final View root = map.get().getWindow().getDecorView();
        // The map fills in its cities after setup, so this waits until 20 city views and exactly
        // one scroll view are visible before the map is used.
        GameTestSupport.runUntil(() -> find(root, TournamentLevelView.class).size() == 20
                && find(root, TournamentScrollView.class).size() == 1);
        return map;
    }

    static List<TournamentLevelView> cities(Activity map) {
        return find(map.getWindow().getDecorView(), TournamentLevelView.class);
    }

    /** Picks a city on the map and hands the map's result to the menu, which opens the details. */
    static LevelDetailsActivity pick(StartActivity start, ShadowActivity.IntentForResult mapStarted,
            ActivityController<NewTournamentActivity> map, int cityId) {
        // The city's index in the found list is taken as its id, 0 to 19, and clicking a city must
        // finish the map with its result.
        cities(map.get()).get(cityId).performClick();
        assertTrue(map.get().isFinishing());
        // The map goes through pause, stop and destroy as a real finish would; its shadow still
        // holds the result code and intent, which are then passed to the menu.
        map.pause().stop().destroy();
        shadowOf(start).receiveResult(mapStarted.intent, shadowOf(map.get()).getResultCode(),
                shadowOf(map.get()).getResultIntent());
        final ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(LevelDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        final LevelDetailsActivity details =
                Robolectric.buildActivity(LevelDetailsActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    /**
     * Resolves a level's display name through the string resource id in its level info.
     */
    static String levelName(Activity activity, PlayerLevel level) {
        return activity.getString(CoreWrapper.getLevelInfo(level).nameId);
    }

    @Test
    public void aCityPickedOnTheMapOpensItsDetails() {
        // With the last available level set to 1, cities 0 and 1 are open, so a city's second
        // child must have a background exactly when its id is above 1.
        PrefSettings.setLastAvailableLevelId(1);
        final StartActivity start = start();
        final ShadowActivity.IntentForResult mapStarted = tapTournament(start);
        ActivityController<NewTournamentActivity> map = openMap(mapStarted);

        // 20 cities by name, each with its decoded image; those above the last available one locked.
        final Resources res = start.getResources();
        final List<String> names = new ArrayList<>();
        for (TournamentLevelView city : cities(map.get())) {
            names.add(texts(city).get(0));
            assertNotNull(((ImageView) city.getChildAt(0)).getDrawable());
            assertEquals(city.getCity().id > 1, city.getChildAt(1).getBackground() != null);
        }
        assertEquals(Arrays.asList(res.getStringArray(R.array.city_names)), names);
        // The free version shows one AdView on the map; after the full version is owned, another
        // test expects none.
        assertEquals(1, find(map.get().getWindow().getDecorView(), AdView.class).size());
        button(map.get(), R.drawable.help_button).performClick();
        assertEquals("journey.html", new HelpActivity.StartParams(shadowOf(map.get()).getNextStartedActivity()).getPage());

        // Scrolls the map to x = 600 before picking, so that after Back the reopened map can be
        // checked for the same offset.
        find(map.get().getWindow().getDecorView(), TournamentScrollView.class).get(0).scrollTo(600, 0);
        final LevelDetailsActivity details = pick(start, mapStarted, map, 1);

        final View root = details.getWindow().getDecorView();
        final List<String> shown = texts(root);
        // Every item is taken at index 1 for city 1, along with the names of its two players'
        // levels, NEWBIE and STUDENT.
        for (String text : new String[] {res.getStringArray(R.array.city_titles)[1],
                res.getStringArray(R.array.city_descriptions)[1], res.getStringArray(R.array.left_players)[1],
                res.getStringArray(R.array.right_players)[1], levelName(details, PlayerLevel.NEWBIE),
                levelName(details, PlayerLevel.STUDENT), details.getString(R.string.start)}) {
            assertTrue(text, shown.contains(text));
        }
        // The pool spinner on the details screen starts at the stored pool length.
        assertEquals(PrefSettings.getPoolLength(), find(root, GameSpinnerView.class).get(0).getValue());
        assertNotNull(find(root, ImageView.class).get(0).getDrawable());
        button(details, R.drawable.help_button).performClick();
        assertEquals("conventions.html", new HelpActivity.StartParams(shadowOf(details).getNextStartedActivity()).getPage());
        button(details, R.drawable.new_game_button_pref).performClick();
        assertEquals(TourSettingsActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // Back returns to the map, scrolled where it was left.
        click(details, details.getString(R.string.back));
        assertTrue(details.isFinishing());
        // The menu gets the details' Back result with a fresh intent naming LevelDetailsActivity
        // and must reopen the map, not a game.
        shadowOf(start).receiveResult(new Intent(start, LevelDetailsActivity.class), shadowOf(details).getResultCode(), null);
        map = openMap(shadowOf(start).getNextStartedActivityForResult());
        final TournamentScrollView scroll = find(map.get().getWindow().getDecorView(), TournamentScrollView.class).get(0);
        GameTestSupport.runUntil(() -> scroll.getScrollX() == 600);
    }

    @Test
    public void aTourGameCreatedFromTheDetailsScreenPlaysOnTheTourDirectory() {
        // With city 2 available, Start on its details finishes the screen only after the game is
        // created, so the test waits for finishing before reading the result.
        PrefSettings.setLastAvailableLevelId(2);
        final StartActivity start = start();
        final ShadowActivity.IntentForResult mapStarted = tapTournament(start);
        final LevelDetailsActivity details = pick(start, mapStarted, openMap(mapStarted), 2);
        click(details, details.getString(R.string.start));
        GameTestSupport.runUntil(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertTrue(PrefSettings.isTourGameStarted());

        shadowOf(start).receiveResult(new Intent(start, LevelDetailsActivity.class), Activity.RESULT_OK, null);
        final ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(GameActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("tour", new GameStartParams(started.intent).getDirectory());
        assertTrue(new GameStartParams(started.intent).isTournament());
        // The robots of the city play until the table waits for the human.
        final GameActivity game = GameTestSupport.openGame(started.intent).get();
        // City 2 seats a STUDENT robot on the left and a NEWBIE robot on the right.
        assertEquals(PlayerLevel.STUDENT, ((AvatarView) game.findViewById(R.id.avatar_left)).getPlayerLevel());
        assertEquals(PlayerLevel.NEWBIE, ((AvatarView) game.findViewById(R.id.avatar_right)).getPlayerLevel());

        // Quitting from the game menu returns the city unfinished: nothing unlocks, the map opens.
        game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The menu key opens the game menu for a result; replying with quit and then exit goes
        // through two menus in turn before the game finishes.
        for (int item : new int[] {R.string.quit_game, R.string.exit}) {
            shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new MenuActivity.Result().setItemClicked(item).getIntent());
        }
        assertTrue(game.isFinishing());
        final GameResult result = new GameResult(shadowOf(game).getResultIntent());
        assertEquals(2, result.getCityId());
        assertEquals(GameResult.STATUS_NOT_FINISHED, result.getStatus());
        shadowOf(start).receiveResult(started.intent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        // An unfinished city leaves the last available level at 2 and clears the tour-started
        // flag, and the menu goes back to the map.
        assertEquals(2, PrefSettings.getLastAvailableLevelId());
        assertFalse(PrefSettings.isTourGameStarted());
        assertEquals(NewTournamentActivity.class.getName(),
                shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aLockedCityCannotBeStartedUntilTheFullVersionOpensEveryCity() {
        StartActivity start = start();
        ShadowActivity.IntentForResult mapStarted = tapTournament(start);
        // City 17 is above the last available level after the reset, so its details show a closed
        // button instead of Start.
        LevelDetailsActivity details = pick(start, mapStarted, openMap(mapStarted), 17);

        // A random city lists the share of each level and the cheater cap.
        final List<String> shown = texts(details.getWindow().getDecorView());
        // The random city's mix is one text: each level with its share on its own line, then the
        // cheater cap, joined with newlines.
        assertTrue(shown.toString(), shown.contains(levelName(details, PlayerLevel.MASTER) + " — 75%\n"
                + levelName(details, PlayerLevel.CHEATER) + " — 25%\n<= 1 x " + levelName(details, PlayerLevel.CHEATER)));
        assertTrue(shown.contains(details.getString(R.string.closed)));
        // Tapping closed must add no fragment and leave the details open.
        click(details, details.getString(R.string.closed));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(details.isFinishing());

        OwnedProducts.set("full_version");
        // A new menu started with the full version owned must raise the last available level to
        // 19, opening every city from 0 to 19.
        start = start();
        assertEquals(19, PrefSettings.getLastAvailableLevelId());
        mapStarted = tapTournament(start);
        final ActivityController<NewTournamentActivity> map = openMap(mapStarted);
        assertTrue(find(map.get().getWindow().getDecorView(), AdView.class).isEmpty());
        for (TournamentLevelView city : cities(map.get())) {
            assertNull(city.getChildAt(1).getBackground());
        }
        details = pick(start, mapStarted, map, 19);
        assertTrue(texts(details.getWindow().getDecorView()).contains(details.getString(R.string.start)));
    }

    @Test
    public void aWonTourGameOnTheNewestCityUnlocksTheNextAndAWinOnAnOlderOneDoesNot() throws IOException {
        // Cities 3 and then 2 are played with 3 as the newest available, and the same assertion
        // that the last available level is 4 holds after both games. This shows that winning 3
        // unlocks 4 and a later win on 2 changes nothing.
        PrefSettings.setLastAvailableLevelId(3);
        final StartActivity start = start();
        // The newest city won, then an older city won: each game played from its last deal to the end.
        for (int city : new int[] {3, 2}) {
            // The tour game is saved at its last deal, so tapping Tournament resumes it in
            // GameActivity rather than opening the map.
            GameOverTest.saveLastDeal(city);
            final ShadowActivity.IntentForResult started = tapTournament(start);
            final GameActivity game = GameTestSupport.openGame(started.intent).get();
            final ViewGroup table = game.findViewById(R.id.game_root);
            // The first tap plays on until a DecorativeTextView appears in the table; the second
            // tap opens the menu, where exit finishes the game with its result.
            GameTestSupport.tap(game, GameTestSupport.controllerView(table));
            GameTestSupport.runUntil(() -> GameTestSupport.find(table, DecorativeTextView.class) != null);
            GameTestSupport.tap(game, GameTestSupport.controllerView(table));
            GameTestSupport.pick(game, R.string.exit);
            final GameResult result = new GameResult(shadowOf(game).getResultIntent());
            assertEquals(city, result.getCityId());
            assertTrue(result.isWinner());
            shadowOf(start).receiveResult(started.intent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
            assertEquals(4, PrefSettings.getLastAvailableLevelId());
            assertFalse(PrefSettings.isTourGameStarted());
            assertEquals(NewTournamentActivity.class.getName(),
                    shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }
}
