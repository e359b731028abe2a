/*
 * Tests claims of the remaining tricks end to end, with the game run under Robolectric by
 * GameTestSupport. Each test writes a SavedGame with fixed hands and a scripted run of bids,
 * widow, whists and the cards of trick 1. It then opens the game, which runs until the human must
 * act. Claims by the human go through the OfferActivity that the game starts, and the test picks a
 * trick count there. A robot's claim is answered on the table's ComputerOfferView. Results are
 * read from the latest toast, the choice the table waits for and the cards in the bottom hand.
 */
package com.fendezo.ui.game;

import static com.fendezo.core.base.Bid.BID_6_SPADES;
import static com.fendezo.core.base.Bid.BID_8_SPADES;
import static com.fendezo.core.base.Bid.BID_PASS;
import static com.fendezo.core.cards.Card.CLUBS_7;
import static com.fendezo.core.cards.Card.DIAMONDS_7;
import static com.fendezo.core.cards.Card.HEARTS_10;
import static com.fendezo.core.cards.Card.HEARTS_7;
import static com.fendezo.core.cards.Card.HEARTS_8;
import static com.fendezo.core.cards.Card.HEARTS_9;
import static com.fendezo.core.cards.Card.HEARTS_ACE;
import static com.fendezo.core.cards.Card.HEARTS_JACK;
import static com.fendezo.core.cards.Card.HEARTS_KING;
import static com.fendezo.core.cards.Card.HEARTS_QUEEN;
import static com.fendezo.core.cards.Card.SPADES_10;
import static com.fendezo.core.cards.Card.SPADES_7;
import static com.fendezo.core.cards.Card.SPADES_8;
import static com.fendezo.core.cards.Card.SPADES_9;
import static com.fendezo.core.cards.Card.SPADES_ACE;
import static com.fendezo.core.cards.Card.SPADES_JACK;
import static com.fendezo.core.cards.Card.SPADES_KING;
import static com.fendezo.core.cards.Card.SPADES_QUEEN;
import static com.fendezo.ui.game.GameTestSupport.choice;
import static com.fendezo.ui.game.GameTestSupport.click;
import static com.fendezo.ui.game.GameTestSupport.find;
import static com.fendezo.ui.game.GameTestSupport.findByText;
import static com.fendezo.ui.game.GameTestSupport.hand;
import static com.fendezo.ui.game.GameTestSupport.next;
import static com.fendezo.ui.game.GameTestSupport.nextDeal;
import static com.fendezo.ui.game.GameTestSupport.open;
import static com.fendezo.ui.game.GameTestSupport.openGame;
import static com.fendezo.ui.game.GameTestSupport.replayDeal;
import static com.fendezo.ui.game.GameTestSupport.runUntil;
import static com.fendezo.ui.game.GameTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fendezo.R;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.activities.OfferActivity;
import com.fendezo.ui.game.GameTestSupport.Choice;
import com.fendezo.ui.game.views.ComputerOfferView;
import com.fendezo.ui.service.SavedGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

/** Claims of the remaining tricks, by the human through the offer dialog and by a robot on the table. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OffersTest {

    @After
    public void tearDown() {
        // GameTestSupport keeps its opened controllers and the answered turn in static fields, so
        // each test must close what it opened. Closing stops the service, which saves the game.
        GameTestSupport.tearDown();
    }

    /**
     * Gives a ten-card hand: the eight cards of the suit, seven to ace, plus the given extra
     * cards. For example, suit(Suit.SPADES, HEARTS_ACE, HEARTS_KING) is every spade and the two
     * top hearts.
     */
    static CardSet suit(Suit suit, Card... more) {
        return new CardSet(new CardSet().add(suit), new CardSet(more));
    }

    /**
     * Looks the text up through the root's context, so it finds both table buttons and the
     * dialog's labels.
     */
    private static View text(View root, int text) {
        return findByText(root, root.getContext().getString(text));
    }

    @Test
    public void aClaimMadeInTheOfferDialogIsAcceptedEndingTheDealThatCanBeReplayed() throws IOException {
        // The bottom declares 8 spades with every spade and the top hearts, took trick 1 and leads.
        final CardSet bottom = suit(Suit.SPADES, HEARTS_ACE, HEARTS_KING);
        // The three card sets are the hands, with the bottom hand second. The turns end with trick
        // 1, so the game opens at trick 2.
        new SavedGame(10, suit(Suit.DIAMONDS, HEARTS_10, HEARTS_9), bottom, suit(Suit.CLUBS, HEARTS_QUEEN, HEARTS_JACK))
                .turns(BID_PASS, BID_6_SPADES, BID_PASS, new CardSet(HEARTS_8, HEARTS_7), BID_8_SPADES,
                        Whist.WHIST, Whist.PASS, Whist.DARK, DIAMONDS_7, SPADES_7, CLUBS_7).save();
        final GameActivity game = openGame().get();
        // The bottom won trick 1 with its trump seven, so the first thing asked of the human is a
        // card to lead.
        assertEquals(Choice.CARD, next(game));

        click(text(game.getWindow().getDecorView(), R.string.offer));
        final OfferActivity offer = open(OfferActivity.class, started(game, OfferActivity.class));
        // A declarer against closed defenders may claim only all that is left: trick 1 and 9 more.
        final View dialog = offer.getWindow().getDecorView();
        // findByText skips views that are not visible, so a null here means no visible option 9.
        assertNull(findByText(dialog, "9"));
        click(findByText(dialog, "10"));
        // Picking a count closes the dialog at once. The game then ends the deal by itself, and
        // the loop turns until the pool shows.
        assertTrue(offer.isFinishing());
        runUntil(() -> choice(game) == Choice.POOL);
        assertEquals(game.getString(R.string.offer_accepted), ShadowToast.getTextOfLatestToast());

        // The same button showed Offer; it takes one tap per half second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // replayDeal waits only until the pool is gone, so the next line waits for the bidding as
        // well.
        replayDeal(game);
        runUntil(() -> choice(game) == Choice.BID);
        // A replay deals the saved hands again. The bottom holds its full ten dealt cards, not the
        // nine left after trick 1.
        assertEquals(bottom, new CardSet(hand(game, R.id.cards_bottom).getCards()));
    }

    @Test
    public void aClaimTheRobotsSeeThroughIsDeclinedAndPlayGoesOn() throws IOException {
        // As above, but the bottom's second heart is the seven, which left's king beats.
        new SavedGame(10, suit(Suit.DIAMONDS, HEARTS_JACK, HEARTS_10), suit(Suit.SPADES, HEARTS_ACE, HEARTS_7),
                suit(Suit.CLUBS, HEARTS_KING, HEARTS_QUEEN))
                .turns(BID_PASS, BID_6_SPADES, BID_PASS, new CardSet(HEARTS_9, HEARTS_8), BID_8_SPADES,
                        Whist.WHIST, Whist.PASS, Whist.DARK, DIAMONDS_7, SPADES_7, CLUBS_7).save();
        final GameActivity game = openGame().get();

        // openGame has already run the game until the human must act, so no next() is needed
        // before the claim.
        click(text(game.getWindow().getDecorView(), R.string.offer));
        click(findByText(open(OfferActivity.class, started(game, OfferActivity.class)).getWindow().getDecorView(), "10"));
        // The robots' answer arrives later than the tap, so the test waits for any toast before
        // reading its text.
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(game.getString(R.string.offer_declined), ShadowToast.getTextOfLatestToast());
        assertEquals(Choice.CARD, next(game));
        // After a declined claim the bottom still holds the nine cards left after trick 1, and no
        // trick has been given away.
        assertEquals(9, hand(game, R.id.cards_bottom).getCards().length);
    }

    @Test
    public void theRobotsClaimShowsByItsHandAndOnceAcceptedTheDealEndsAndThePoolLeadsToTheNextDeal() throws IOException {
        // Left declares 8 spades with the five top spades and hearts and leads to trick 2 holding
        // only winners; the bottom whists closed.
        final CardSet bottom = suit(Suit.CLUBS, SPADES_9, HEARTS_9);
        new SavedGame(10, suit(Suit.DIAMONDS, SPADES_8, HEARTS_8), bottom,
                new CardSet(SPADES_ACE, SPADES_KING, SPADES_QUEEN, SPADES_JACK, SPADES_10,
                        HEARTS_ACE, HEARTS_KING, HEARTS_QUEEN, HEARTS_JACK, HEARTS_10))
                .turns(BID_PASS, BID_PASS, BID_6_SPADES, new CardSet(SPADES_7, HEARTS_7), BID_8_SPADES,
                        Whist.PASS, Whist.WHIST, Whist.DARK, SPADES_8, SPADES_9, SPADES_10).save();
        final GameActivity game = openGame().get();
        final ViewGroup table = game.findViewById(R.id.game_root);
        // The robot's claim shows on the table once openGame returns, with no action by the human.
        final ComputerOfferView offer = find(table, ComputerOfferView.class);
        assertEquals(PlayerType.LEFT, offer.getPlayerType());
        assertNotNull(text(offer, R.string.offer_rest_tricks_are_mine));

        click(text(offer, R.string.offer_accept));
        runUntil(() -> choice(game) == Choice.POOL);
        // Accepting removes the claim view along with ending the deal.
        assertNull(find(table, ComputerOfferView.class));

        nextDeal(game);
        runUntil(() -> choice(game) == Choice.BID);
        final CardSet dealt = new CardSet(hand(game, R.id.cards_bottom).getCards());
        assertEquals(10, dealt.count());
        // Unlike replayDeal, the pool leads to a fresh deal: the bottom gets ten cards, but not
        // the saved hand.
        assertNotEquals(bottom, dealt);
    }
}
