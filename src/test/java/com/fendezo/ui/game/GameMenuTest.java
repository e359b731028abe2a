/*
 * Robolectric tests of the game activity's menu and of leaving and resuming a game. The menu
 * helper clicks the menu button and picks an item. The tests then open the activity the game
 * started (history or pool popup, settings, help) and check its content, or feed its result back
 * with receiveResult as a return would. The last test makes a full round trip: back out to the
 * start screen, resume the same hand, quit from the menu, and see the start screen offer a new
 * game.
 */
package com.fendezo.ui.game;

import static com.fendezo.core.base.Bid.BID_6_SPADES;
import static com.fendezo.core.base.Bid.BID_8_SPADES;
import static com.fendezo.core.base.Bid.BID_PASS;
import static com.fendezo.core.cards.Card.HEARTS_10;
import static com.fendezo.core.cards.Card.HEARTS_7;
import static com.fendezo.core.cards.Card.HEARTS_8;
import static com.fendezo.core.cards.Card.HEARTS_9;
import static com.fendezo.core.cards.Card.HEARTS_ACE;
import static com.fendezo.core.cards.Card.HEARTS_JACK;
import static com.fendezo.core.cards.Card.HEARTS_KING;
import static com.fendezo.core.cards.Card.HEARTS_QUEEN;
import static com.fendezo.ui.game.GameTestSupport.click;
import static com.fendezo.ui.game.GameTestSupport.createGame;
import static com.fendezo.ui.game.GameTestSupport.find;
import static com.fendezo.ui.game.GameTestSupport.findByText;
import static com.fendezo.ui.game.GameTestSupport.hand;
import static com.fendezo.ui.game.GameTestSupport.open;
import static com.fendezo.ui.game.GameTestSupport.openGame;
import static com.fendezo.ui.game.GameTestSupport.opened;
import static com.fendezo.ui.game.GameTestSupport.pick;
import static com.fendezo.ui.game.GameTestSupport.runUntil;
import static com.fendezo.ui.game.GameTestSupport.started;
import static com.fendezo.ui.game.GameTestSupport.userSetting;
import static com.fendezo.ui.game.OffersTest.suit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.OwnedProducts;
import com.elterel.activity.HelpActivity;
import com.elterel.activity.MenuActivity;
import com.fendezo.R;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.ui.common.GameResult;
import com.fendezo.ui.common.settings.CardOrder;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.popup.DealHistoryView;
import com.fendezo.ui.game.popup.HistoryView;
import com.fendezo.ui.game.popup.PopupActivity;
import com.fendezo.ui.game.views.PoolView;
import com.fendezo.ui.mainscreen.StartActivity;
import com.fendezo.ui.newgame.NewGameActivity;
import com.fendezo.ui.service.SavedGame;
import com.fendezo.ui.settings.UserSettingsActivity;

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
import java.util.Collections;
import java.util.List;

/** The game's menu: history and pool, help, settings, quitting; and leaving the game to resume it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GameMenuTest {

    @After
    public void tearDown() {
        GameTestSupport.tearDown();
        // Besides the shared cleanup, clears the owned products that the full-version test sets,
        // so later tests do not run with them.
        OwnedProducts.set();
    }

    /**
     * Every menu action in these tests takes this path: the on-screen menu button, then the item
     * picked by its string resource.
     */
    private static void menu(GameActivity game, int item) {
        click(game.findViewById(R.id.menu_button));
        pick(game, item);
    }

    @Test
    public void theFullVersionShowsTheWholeHistoryOfTheDealJustPlayedAndThePool() throws IOException {
        // Marks the full version both as owned and in the preferences before the game opens.
        OwnedProducts.set("full_version");
        PrefSettings.setFullVersion(true);
        // The bottom declares 8 spades and both defenders pass: the deal is over.
        new SavedGame(10, suit(Suit.DIAMONDS, HEARTS_10, HEARTS_9), suit(Suit.SPADES, HEARTS_ACE, HEARTS_KING),
                suit(Suit.CLUBS, HEARTS_QUEEN, HEARTS_JACK))
                .turns(BID_PASS, BID_6_SPADES, BID_PASS, new CardSet(HEARTS_8, HEARTS_7), BID_8_SPADES,
                        Whist.PASS, Whist.PASS).save();
        final GameActivity game = openGame().get();

        menu(game, R.string.history);
        // started returns the intent the game launched for the popup, and open builds that
        // activity from it.
        final PopupActivity history = open(PopupActivity.class, started(game, PopupActivity.class));
        final View dialog = history.getWindow().getDecorView();
        final DealHistoryView view = find(dialog, DealHistoryView.class);
        // The loader fills the rows in the background: bidding to whisting, then the scores.
        runUntil(() -> findByText(dialog, game.getString(R.string.deal_history_total)) != null);
        for (int row : new int[] {R.string.deal_history_bidding, R.string.deal_history_discard,
                R.string.deal_history_contract, R.string.deal_history_whisting, R.string.pool}) {
            assertNotNull(findByText(view, game.getString(row)));
        }

        menu(game, R.string.pool);
        final PopupActivity pool = open(PopupActivity.class, started(game, PopupActivity.class));
        // The sheet has the scores the game last sent.
        assertEquals(2, find(pool.getWindow().getDecorView(), PoolView.class).getControllerState());
    }

    @Test
    public void theHistoryAskedForWithTheMenuKeyWhileTheGameLoadsIsNotAvailableYet() throws IOException {
        new SavedGame(10, suit(Suit.DIAMONDS, HEARTS_10, HEARTS_9), suit(Suit.SPADES, HEARTS_ACE, HEARTS_KING),
                suit(Suit.CLUBS, HEARTS_QUEEN, HEARTS_JACK)).turns().save();
        final StartActivity start = open(StartActivity.class, null);
        click(start.findViewById(R.id.single_game));
        // The game is opened as the start screen launches it, and the menu key comes before any
        // wait lets the game load.
        final GameActivity game = open(GameActivity.class, shadowOf(start).getNextStartedActivityForResult().intent);
        // At once, while the cards still load: the menu key, then history from the menu.
        game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // The menu key starts MenuActivity. Its result is delivered by hand, with history as the
        // item clicked, as if the user had chosen it.
        final Intent menu = shadowOf(game).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        shadowOf(game).receiveResult(menu, Activity.RESULT_OK, new MenuActivity.Result().setItemClicked(R.string.history).getIntent());

        final PopupActivity history = open(PopupActivity.class, shadowOf(game).getNextStartedActivity());
        // The history popup still opens, but its view has no children because nothing has been
        // loaded yet.
        assertEquals(0, find(history.getWindow().getDecorView(), HistoryView.class).getChildCount());
    }

    @Test
    public void aSettingChangedFromTheGameIsAppliedOnReturnAndHelpOpensTheCommonPage() throws IOException {
        new SavedGame(10, suit(Suit.DIAMONDS, HEARTS_10, HEARTS_9), suit(Suit.SPADES, HEARTS_ACE, HEARTS_KING),
                suit(Suit.CLUBS, HEARTS_QUEEN, HEARTS_JACK)).turns().save();
        final GameActivity game = openGame().get();
        // The bottom hand in its order before the setting changes.
        final List<Card> before = Arrays.asList(hand(game, R.id.cards_bottom).getCards());

        menu(game, R.string.settings);
        final Intent intent = started(game, UserSettingsActivity.class);
        final UserSettingsActivity settings = open(UserSettingsActivity.class, intent);
        final PreferenceFragmentCompat screen = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) screen.findPreference(settings.getString(R.string.pref_card_order))).setValue(CardOrder.DESCENDING.name());
        // PrefSettings may still read through settings statics an earlier test class left; store it there too.
        userSetting(R.string.pref_card_order, CardOrder.DESCENDING.name());
        // Finishing the settings screen and passing its result code and intent back to the game is
        // what applies the new order.
        settings.finish();
        shadowOf(game).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // Each suit of the bottom hand now runs from the highest card down.
        final List<Card> after = new ArrayList<>();
        // Builds the expected order: suits taken in Suit.SUITS order, cards reversed within each
        // suit. For example, a suit shown as 7, 9, K becomes K, 9, 7; this relies on the earlier
        // order rising within suits in that same suit order.
        for (Suit suit : Suit.SUITS) {
            final List<Card> cards = new ArrayList<>();
            for (Card card : before) {
                if (card.suit == suit) {
                    cards.add(card);
                }
            }
            Collections.reverse(cards);
            after.addAll(cards);
        }
        assertEquals(after, Arrays.asList(hand(game, R.id.cards_bottom).getCards()));

        menu(game, R.string.help);
        // Help from the game opens the common page.
        assertEquals("common.html", new HelpActivity.StartParams(started(game, HelpActivity.class)).getPage());
    }

    @Test
    public void leavingWithBackKeepsTheGameForTheMainMenuToResumeAndQuittingEndsIt() {
        createGame();
        final StartActivity start = opened(Robolectric.buildActivity(StartActivity.class).setup()).get();
        click(start.findViewById(R.id.single_game));
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        // The controller is kept so the test can drive the game's pause, stop and destroy itself.
        final ActivityController<GameActivity> left = GameTestSupport.openGame(request.intent);
        final List<Card> dealt = Arrays.asList(hand(left.get(), R.id.cards_bottom).getCards());

        // Back closes the game with no result; its service stops and saves the game.
        left.get().onBackPressed();
        shadowOf(start).receiveResult(request.intent, shadowOf(left.get()).getResultCode(), shadowOf(left.get()).getResultIntent());
        left.pause().stop().destroy();
        assertTrue(PrefSettings.isSingleGameStarted());

        click(start.findViewById(R.id.single_game));
        request = shadowOf(start).getNextStartedActivityForResult();
        final GameActivity game = GameTestSupport.openGame(request.intent).get();
        // The same bottom hand shows, so the saved game was reloaded rather than dealt anew.
        assertEquals(dealt, Arrays.asList(hand(game, R.id.cards_bottom).getCards()));

        // Quitting takes two picks: the menu item, then exit.
        menu(game, R.string.quit_game);
        pick(game, R.string.exit);
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        // Quitting in mid-game reports the game as not finished.
        assertEquals(GameResult.STATUS_NOT_FINISHED, new GameResult(shadowOf(game).getResultIntent()).getStatus());
        shadowOf(start).receiveResult(request.intent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        // Once the start screen has the result, the single game no longer counts as started.
        assertFalse(PrefSettings.isSingleGameStarted());
        // Lets the main looper run for 500 ms before the button is clicked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(start.findViewById(R.id.single_game));
        // With no game started, the same button now leads to the new-game screen.
        assertEquals(NewGameActivity.class.getName(),
                shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
