/*
 * Robolectric tests of the bottom player as a defender. Each test saves a game state with
 * SavedGame, opens the game activity, and drives it through the GameTestSupport helpers until an
 * expected view or choice appears. The first test reaches a deal where the bottom is dummy and
 * checks that the skip control, once clicked, lets the deal finish without being offered again.
 * The second turns off the misère-control setting and reads the helper panel that lists the cards
 * the misère declarer may hold. After each test, tearDown hands cleanup to the support class.
 */
package com.fendezo.ui.game;

import static com.fendezo.core.base.Bid.BID_6_SPADES;
import static com.fendezo.core.base.Bid.BID_7_SPADES;
import static com.fendezo.core.base.Bid.BID_MISERE;
import static com.fendezo.core.base.Bid.BID_PASS;
import static com.fendezo.core.cards.Card.CLUBS_10;
import static com.fendezo.core.cards.Card.CLUBS_ACE;
import static com.fendezo.core.cards.Card.CLUBS_JACK;
import static com.fendezo.core.cards.Card.CLUBS_KING;
import static com.fendezo.core.cards.Card.CLUBS_QUEEN;
import static com.fendezo.core.cards.Card.DIAMONDS_10;
import static com.fendezo.core.cards.Card.DIAMONDS_9;
import static com.fendezo.core.cards.Card.DIAMONDS_JACK;
import static com.fendezo.core.cards.Card.DIAMONDS_KING;
import static com.fendezo.core.cards.Card.DIAMONDS_QUEEN;
import static com.fendezo.core.cards.Card.SPADES_10;
import static com.fendezo.core.cards.Card.SPADES_ACE;
import static com.fendezo.core.cards.Card.SPADES_JACK;
import static com.fendezo.core.cards.Card.SPADES_KING;
import static com.fendezo.core.cards.Card.SPADES_QUEEN;
import static com.fendezo.core.cards.Card.CLUBS_7;
import static com.fendezo.core.cards.Card.CLUBS_8;
import static com.fendezo.core.cards.Card.CLUBS_9;
import static com.fendezo.core.cards.Card.DIAMONDS_7;
import static com.fendezo.core.cards.Card.DIAMONDS_8;
import static com.fendezo.core.cards.Card.DIAMONDS_ACE;
import static com.fendezo.core.cards.Card.HEARTS_10;
import static com.fendezo.core.cards.Card.HEARTS_7;
import static com.fendezo.core.cards.Card.HEARTS_8;
import static com.fendezo.core.cards.Card.HEARTS_9;
import static com.fendezo.core.cards.Card.HEARTS_ACE;
import static com.fendezo.core.cards.Card.HEARTS_JACK;
import static com.fendezo.core.cards.Card.HEARTS_KING;
import static com.fendezo.core.cards.Card.HEARTS_QUEEN;
import static com.fendezo.core.cards.Card.SPADES_7;
import static com.fendezo.core.cards.Card.SPADES_8;
import static com.fendezo.core.cards.Card.SPADES_9;
import static com.fendezo.ui.game.GameTestSupport.choice;
import static com.fendezo.ui.game.GameTestSupport.click;
import static com.fendezo.ui.game.GameTestSupport.findByText;
import static com.fendezo.ui.game.GameTestSupport.next;
import static com.fendezo.ui.game.GameTestSupport.open;
import static com.fendezo.ui.game.GameTestSupport.openGame;
import static com.fendezo.ui.game.GameTestSupport.runUntil;
import static com.fendezo.ui.game.GameTestSupport.userSetting;
import static com.fendezo.ui.game.OffersTest.suit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.fendezo.R;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.ui.game.GameTestSupport.Choice;
import com.fendezo.ui.mainscreen.StartActivity;
import com.fendezo.ui.service.SavedGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The bottom defends: as dummy it may skip the rest of the deal; against a closed misère it is helped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DefenderTest {

    @After
    public void tearDown() {
        // Runs after every test. All four game test classes here share this one support cleanup,
        // since each saves games and changes settings through the same helpers.
        GameTestSupport.tearDown();
    }

    @Test
    public void theDummySkipsTheRestOfTheDealWhichThenPlaysItselfOut() throws IOException {
        // Left declares 7 spades, right whists open and the bottom passes, so it is dummy.
        new SavedGame(10, suit(Suit.DIAMONDS, HEARTS_10, HEARTS_9), suit(Suit.CLUBS, HEARTS_QUEEN, HEARTS_JACK),
                suit(Suit.SPADES, HEARTS_ACE, HEARTS_KING))
                .turns(BID_PASS, BID_PASS, BID_6_SPADES, new CardSet(HEARTS_8, HEARTS_7), BID_7_SPADES,
                        Whist.WHIST, Whist.PASS, Whist.LIGHT).save();
        // The game is reached as a user would reach it: through the start screen's single-game
        // button, then opened from the intent the start screen asked to start for a result.
        final StartActivity start = open(StartActivity.class, null);
        click(start.findViewById(R.id.single_game));
        final GameActivity game = open(GameActivity.class, shadowOf(start).getNextStartedActivityForResult().intent);
        // Waits until the skip control can be found on screen; clicking before that would pass
        // null to click.
        runUntil(() -> skip(game) != null);

        click(skip(game));
        // The deal runs to its end by itself and does not offer the skip again.
        runUntil(() -> {
            // This is checked on every poll, not only at the end, so the skip offer reappearing at
            // any moment of the automatic play fails the test.
            assertNull(skip(game));
            // The wait ends when the bottom's next choice is the pool, which is where a deal ends
            // in these tests.
            return choice(game) == Choice.POOL;
        });
    }

    /**
     * Searches the whole window's view tree for a view showing the skip text. It returns null when
     * none shows it, and both the waits and the null assertion rely on that.
     */
    private static View skip(GameActivity game) {
        return findByText(game.getWindow().getDecorView(), game.getString(R.string.skip_deal));
    }

    @Test
    public void againstAClosedMisereTheHelperListsTheCardsTheDeclarerMayHold() throws IOException {
        // The bottom plays the defence itself rather than the robots for it.
        userSetting(R.string.pref_misere_control, "false");
        // The first hand is the one the comment below calls right's: its ten cards, plus the
        // diamond and heart aces named as the widow in the turns, give the rows checked at the
        // end.
        new SavedGame(10, new CardSet(SPADES_7, SPADES_8, SPADES_9, CLUBS_7, CLUBS_8, CLUBS_9, DIAMONDS_7, DIAMONDS_8, HEARTS_7, HEARTS_8),
                new CardSet(SPADES_10, SPADES_JACK, SPADES_QUEEN, SPADES_KING, SPADES_ACE, DIAMONDS_9, DIAMONDS_10, DIAMONDS_JACK, DIAMONDS_QUEEN, DIAMONDS_KING),
                new CardSet(CLUBS_10, CLUBS_JACK, CLUBS_QUEEN, CLUBS_KING, CLUBS_ACE, HEARTS_9, HEARTS_10, HEARTS_JACK, HEARTS_QUEEN, HEARTS_KING))
                .turns(BID_MISERE, BID_PASS, BID_PASS, new CardSet(DIAMONDS_ACE, HEARTS_ACE), BID_MISERE).save();
        final GameActivity game = openGame().get();
        // next reports the choice the game waits on from the bottom; CARD means the misère deal is
        // already at the play.
        assertEquals(Choice.CARD, next(game));
        // The left helper stays hidden; right bid misère, and only right's panel is filled.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.helper_left).getVisibility());
        // Right's dealt cards and the widow it took: the sevens, eights, the black nines and the
        // red aces, each after a no-break space.
        final View helper = game.findViewById(R.id.helper_right);
        assertEquals(View.VISIBLE, helper.getVisibility());
        final List<String> rows = new ArrayList<>();
        // Rows are read in the fixed order spades, clubs, diamonds, hearts, so that the list
        // compares position by position with the expected one.
        for (int id : new int[] {R.id.spades, R.id.clubs, R.id.diamonds, R.id.hearts}) {
            rows.add(((TextView) helper.findViewById(id)).getText().toString());
        }
        // Worked through: right was dealt 7, 8 and 9 of spades and of clubs, and 7 and 8 of
        // diamonds and of hearts, and took the two red aces. So each black row ends in 9 and each
        // red row in A.
        assertEquals(List.of("\u00a07,8,9", "\u00a07,8,9", "\u00a07,8,A", "\u00a07,8,A"), rows);
    }
}
