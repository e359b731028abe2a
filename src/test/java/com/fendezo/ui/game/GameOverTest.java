/*
 * Robolectric tests of a game's end. Each starts from saveLastDeal: a saved pool of 1 whose last
 * deal is already scored, so opening the game lands on the pool choice. A first tap on the table
 * brings up the game-over banner, found as a DecorativeTextView. A second tap opens the game-over
 * menu, where exit returns a finished GameResult to the start screen and new game starts the
 * bidding again.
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
import static com.fendezo.ui.game.GameTestSupport.choice;
import static com.fendezo.ui.game.GameTestSupport.click;
import static com.fendezo.ui.game.GameTestSupport.controllerView;
import static com.fendezo.ui.game.GameTestSupport.find;
import static com.fendezo.ui.game.GameTestSupport.open;
import static com.fendezo.ui.game.GameTestSupport.openGame;
import static com.fendezo.ui.game.GameTestSupport.pick;
import static com.fendezo.ui.game.GameTestSupport.runUntil;
import static com.fendezo.ui.game.GameTestSupport.tap;
import static com.fendezo.ui.game.OffersTest.suit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elterel.view.DecorativeTextView;
import com.fendezo.R;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.ui.common.GameResult;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.GameTestSupport.Choice;
import com.fendezo.ui.mainscreen.StartActivity;
import com.fendezo.ui.service.SavedGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

/** The end of a game: the banner, the game-over menu and the result the main menu gets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GameOverTest {

    @After
    public void tearDown() {
        GameTestSupport.tearDown();
    }

    /** A pool of 1, closed by the deal just scored: the bottom's 8 spades, both defenders passing. */
    public static void saveLastDeal(int cityId) throws IOException {
        // cityId is saved with the game and comes back in the GameResult at the end; both tests
        // pass -1.
        new SavedGame(cityId, 1, suit(Suit.DIAMONDS, HEARTS_10, HEARTS_9), suit(Suit.SPADES, HEARTS_ACE, HEARTS_KING),
                suit(Suit.CLUBS, HEARTS_QUEEN, HEARTS_JACK))
                .turns(BID_PASS, BID_6_SPADES, BID_PASS, new CardSet(HEARTS_8, HEARTS_7), BID_8_SPADES,
                        Whist.PASS, Whist.PASS).save();
    }

    private static boolean over(GameActivity game) {
        // True only when the message line is the game-over text followed by the win text.
        return ((TextView) game.findViewById(R.id.game_message)).getText().toString()
                .equals(game.getString(R.string.game_over) + game.getString(R.string.game_over_win));
    }

    @Test
    public void theWinnerSeesTheBannerAndExitingFromTheMenuReturnsTheFinishedGameToTheMainMenu() throws IOException {
        saveLastDeal(-1);
        final StartActivity start = open(StartActivity.class, null);
        click(start.findViewById(R.id.single_game));
        final ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        final GameActivity game = openGame(request.intent).get();
        final ViewGroup table = game.findViewById(R.id.game_root);
        // The deal is already scored, so the pool is the first choice the bottom meets.
        assertEquals(Choice.POOL, choice(game));

        tap(game, controllerView(table));
        // The banner counts as shown once a DecorativeTextView is found in the table.
        runUntil(() -> find(table, DecorativeTextView.class) != null);
        assertTrue(over(game));

        tap(game, controllerView(table));
        pick(game, R.string.exit);
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        // The result reports a finished game won by the bottom, carrying the city id the game was
        // saved with.
        final GameResult result = new GameResult(shadowOf(game).getResultIntent());
        assertEquals(GameResult.STATUS_FINISHED, result.getStatus());
        assertTrue(result.isWinner());
        assertEquals(-1, result.getCityId());
        shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(game).getResultIntent());
        // Once the start screen receives the result, the single game no longer counts as started.
        assertFalse(PrefSettings.isSingleGameStarted());
    }

    @Test
    public void aNewGameFromTheGameOverMenuStartsAFreshPool() throws IOException {
        saveLastDeal(-1);
        final GameActivity game = openGame().get();
        final ViewGroup table = game.findViewById(R.id.game_root);
        tap(game, controllerView(table));
        runUntil(() -> find(table, DecorativeTextView.class) != null);

        tap(game, controllerView(table));
        pick(game, R.string.new_game);
        // A new pool reaches bidding with the banner gone and the activity still running.
        runUntil(() -> choice(game) == Choice.BID);
        assertNull(find(table, DecorativeTextView.class));
        assertFalse(game.isFinishing());
    }
}
