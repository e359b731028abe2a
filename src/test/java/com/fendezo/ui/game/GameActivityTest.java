/*
 * Robolectric tests that play whole deals as the bottom human through the game activity's views
 * while the robots answer. Each test loops on next(game), which reports the choice the bottom now
 * faces, and reacts to it until the pool ends the deal; it then replays the deal or moves to the
 * next one, with MAX_DEALS bounding the loops. The first test cycles through every
 * CardSelectionMethod via turnAction, which writes the preference and then notifies the activity
 * as a return from settings would. The second drives the whisting choices. The third reads the
 * save file directly through savedStage to check that a replayed deal is persisted at once.
 */
package com.fendezo.ui.game;

import static com.fendezo.ui.game.GameTestSupport.bids;
import static com.fendezo.ui.game.GameTestSupport.cardView;
import static com.fendezo.ui.game.GameTestSupport.click;
import static com.fendezo.ui.game.GameTestSupport.confirming;
import static com.fendezo.ui.game.GameTestSupport.controllerView;
import static com.fendezo.ui.game.GameTestSupport.createGame;
import static com.fendezo.ui.game.GameTestSupport.drag;
import static com.fendezo.ui.game.GameTestSupport.dragCancelled;
import static com.fendezo.ui.game.GameTestSupport.findByText;
import static com.fendezo.ui.game.GameTestSupport.hand;
import static com.fendezo.ui.game.GameTestSupport.next;
import static com.fendezo.ui.game.GameTestSupport.nextDeal;
import static com.fendezo.ui.game.GameTestSupport.offered;
import static com.fendezo.ui.game.GameTestSupport.offeredCards;
import static com.fendezo.ui.game.GameTestSupport.openGame;
import static com.fendezo.ui.game.GameTestSupport.play;
import static com.fendezo.ui.game.GameTestSupport.replayDeal;
import static com.fendezo.ui.game.GameTestSupport.runUntil;
import static com.fendezo.ui.game.GameTestSupport.tap;
import static com.fendezo.ui.game.GameTestSupport.tapBid;
import static com.fendezo.ui.game.GameTestSupport.userSetting;
import static com.fendezo.ui.game.GameTestSupport.whist;
import static com.fendezo.ui.game.GameTestSupport.whists;
import static com.fendezo.core.cards.Card.*;
import static com.fendezo.ui.game.OffersTest.suit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.elterel.view.card.CardSelectionMethod;
import com.fendezo.R;
import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.Stage;
import com.fendezo.core.serialization.GameSerializer;
import com.fendezo.ui.common.AndroidFileSystemHandler;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.GameTestSupport.Choice;
import com.fendezo.ui.game.views.cards.CardView;
import com.fendezo.ui.service.SavedGame;
import com.fendezo.ui.service.ServiceGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** Deals played as the human through the table's views, the robots answering through the service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GameActivityTest {

    /**
     * Upper bound on the deals a test loop runs, so that a test that never reaches its goals fails
     * on its final assertions instead of looping forever. The whisting test allows twice this.
     */
    private static final int MAX_DEALS = 8;

    @After
    public void tearDown() {
        GameTestSupport.tearDown();
    }

    /**
     * Reads the table's message line; the bid case compares it with the select-contract string to
     * tell choosing the contract from ordinary bidding.
     */
    private static String message(GameActivity activity) {
        return ((TextView) activity.findViewById(R.id.game_message)).getText().toString();
    }

    // The turn action changed in the settings screen, applied as the game does on return from it.
    private static void turnAction(GameActivity activity, CardSelectionMethod method) {
        userSetting(R.string.pref_turn_action, method.name());
        // Order matters here: the preference is written first, so the activity reads the new value
        // when it handles this settings return.
        activity.onActivityResult(GameConsts.REQUEST_CODE_USER_SETTINGS, Activity.RESULT_OK, null);
    }

    @Test
    public void declaresDiscardsAndPlaysCardsEachWayAndAnInvalidCardIsAskedAgain() throws IOException {
        // ALWAYS makes bids ask for confirmation, which the bid case relies on to refuse once and
        // accept afterwards.
        userSetting(R.string.pref_bid_confirm, "ALWAYS");
        // A hand that outbids the robots, dealt again by the replay button after each deal.
        new SavedGame(10, new CardSet(CLUBS_QUEEN, CLUBS_JACK, CLUBS_10, CLUBS_9, CLUBS_8, CLUBS_7, HEARTS_KING,
                HEARTS_QUEEN, HEARTS_JACK, HEARTS_10),
                new CardSet(SPADES_ACE, SPADES_KING, SPADES_QUEEN, SPADES_JACK, SPADES_10, CLUBS_ACE, CLUBS_KING,
                        DIAMONDS_ACE, DIAMONDS_KING, HEARTS_ACE),
                new CardSet(DIAMONDS_QUEEN, DIAMONDS_JACK, DIAMONDS_10, DIAMONDS_9, DIAMONDS_8, DIAMONDS_7, HEARTS_9,
                        HEARTS_8, HEARTS_7, SPADES_9)).turns().save();
        final GameActivity game = openGame().get();
        // The bottom's own hand view; its card count and cards are checked through each deal.
        final CardView own = hand(game, R.id.cards_bottom);
        final CardSelectionMethod[] ways = CardSelectionMethod.values();
        // Turn actions used to discard and to play. The outer loop stops once every method has
        // discarded, and at the end both sets must hold all of them.
        final Set<CardSelectionMethod> discarded = EnumSet.noneOf(CardSelectionMethod.class);
        final Set<CardSelectionMethod> played = EnumSet.noneOf(CardSelectionMethod.class);
        boolean cancelled = false, declared = false, refused = false, tableTapped = false;

        // Stops when every method has discarded or after MAX_DEALS deals, whichever comes first.
        // replayDeal after each pass deals the same saved hands again.
        for (int deal = 0; deal < MAX_DEALS && discarded.size() < ways.length; deal++, replayDeal(game)) {
            // discarded.size() picks the next method not yet used to discard, since the discard
            // case adds the current method and then switches away. For example, after deals whose
            // discards used ways[0] and ways[1], the third deal starts with ways[2].
            turnAction(game, ways[discarded.size()]);
            for (Choice choice = next(game); choice != Choice.POOL; choice = next(game)) {
                switch (choice) {
                    case BID: {
                        // The lowest bid or contract; the confirmation asked each time is once
                        // refused, which goes back to the bids.
                        final boolean contract = message(game).equals(game.getString(R.string.select_contract));
                        final List<Bid> bids = bids(game);
                        final Bid bid = bids.get(0);
                        // Confirmation is expected only for a non-pass bid when more than one
                        // option besides going back to the discard is on offer. A pass, or a lone
                        // contract with only the back option beside it, goes through without
                        // asking.
                        final boolean asked = bid != Bid.BID_PASS
                                && bids.stream().filter(b -> b != Bid.BID_BACK_DISCARD).count() > 1;
                        if (contract) {
                            // Choosing the contract comes after the discard, so the hand is back
                            // to ten cards.
                            assertEquals(10, own.getCardCount());
                        }
                        tapBid(game, bid);
                        // Only the test's first confirmation is refused. "No" must close the
                        // dialog and leave the same bid on offer; the bid is then tapped again.
                        if (!cancelled && confirming(game)) {
                            click(findByText(controllerView(game.findViewById(R.id.game_root)), game.getString(R.string.no)));
                            assertFalse(confirming(game));
                            assertTrue(bids(game).contains(bid));
                            tapBid(game, bid);
                            cancelled = true;
                        }
                        // Whether a confirmation is showing must match the prediction in asked;
                        // this is checked after any refusal and retap.
                        assertEquals(asked, confirming(game));
                        if (confirming(game)) {
                            click(findByText(controllerView(game.findViewById(R.id.game_root)), game.getString(R.string.yes)));
                        }
                        // Records that a contract was chosen at least once over the whole test.
                        declared |= contract;
                        break;
                    }
                    case DISCARD:
                        // The ten dealt cards plus the two widow cards.
                        assertEquals(12, own.getCardCount());
                        // Discards the first two cards in the hand's order, using the current turn
                        // action.
                        play(game, own.getCards()[0], own.getCards()[1]);
                        // Records the method actually stored in the preferences, then resets to
                        // DOUBLE_CLICK for the rest of the deal.
                        discarded.add(PrefSettings.getTurnAction());
                        turnAction(game, CardSelectionMethod.DOUBLE_CLICK);
                        break;
                    case WHIST: {
                        final List<Whist> whists = whists(game);
                        // Passes whenever a pass is offered, otherwise takes the first option.
                        whist(game, whists.contains(Whist.PASS) ? Whist.PASS : whists.get(0));
                        break;
                    }
                    case CARD: {
                        final List<Card> offered = offeredCards(game);
                        final List<Card> held = new ArrayList<>(Arrays.asList(own.getCards()));
                        // held ends up holding the hand's cards that are not playable now; it is
                        // empty when every card may be played.
                        held.removeAll(offered);
                        // Runs once, and only on a turn whose offered cards are those of the
                        // bottom hand rather than a partner's.
                        if (!tableTapped && offered(own).equals(offered)) {
                            // A card dragged back onto the hand, or whose drag the system
                            // cancels, returns there; a table tap then (the turn action switched)
                            // sends nothing, as no card is chosen.
                            turnAction(game, CardSelectionMethod.DRAG_AND_DROP);
                            // The hand's turn code is kept so the end of this block can show that
                            // no turn was sent.
                            final long turn = own.getTurnCode();
                            drag(game, cardView(own, offered.get(0)), own);
                            // Waits until the hand is in edit mode again before the next gesture.
                            runUntil(() -> !own.isNotInEditMode());
                            dragCancelled(game, cardView(own, offered.get(0)));
                            runUntil(() -> !own.isNotInEditMode());
                            turnAction(game, CardSelectionMethod.TABLE_CLICK);
                            tap(game, controllerView(game.findViewById(R.id.game_root)));
                            // The condition never holds, so this simply lets the game run for the
                            // full 300 wait, giving a wrongly sent turn time to arrive.
                            runUntil(() -> false, 300);
                            // An unchanged turn code and the card still in the hand: nothing was
                            // played.
                            assertEquals(turn, own.getTurnCode());
                            assertTrue(Arrays.asList(own.getCards()).contains(offered.get(0)));
                            tableTapped = true;
                        }
                        // Runs once, and needs both an unplayable card and a turn on the bottom
                        // hand.
                        if (!refused && !held.isEmpty() && offered(own).equals(offered)) {
                            // A card the rules forbid, taken by a double tap, is refused and the
                            // same hand is asked again.
                            turnAction(game, CardSelectionMethod.DOUBLE_CLICK);
                            final long turn = own.getTurnCode();
                            play(game, held.get(0));
                            // After the refusal the game asks again: the choice is still CARD, the
                            // turn code changes for the new request, the card stays in the hand,
                            // and the same cards are offered.
                            assertEquals(Choice.CARD, next(game));
                            assertTrue(own.getTurnCode() != turn);
                            assertTrue(Arrays.asList(own.getCards()).contains(held.get(0)));
                            assertEquals(offered, offeredCards(game));
                            refused = true;
                        }
                        // played.size() indexes the next unused method. With n methods, the first
                        // n cards use ways[0] to ways[n-1], each adding one to the set; from then
                        // on the size stays n, so every later card uses ways[0].
                        final CardSelectionMethod way = ways[played.size() % ways.length];
                        turnAction(game, way);
                        final Card card = offered.get(0);
                        // The view holding the card, which may be a partner's hand rather than the
                        // bottom's.
                        final CardView from = GameTestSupport.handOf(game, card);
                        play(game, card);
                        // Waits until the card has left that view, so the next choice is read only
                        // after the play.
                        runUntil(() -> !Arrays.asList(from.getCards()).contains(card));
                        played.add(way);
                        break;
                    }
                }
            }
        }
        // Every method must have been used both to discard and to play, and each one-off path must
        // have run at least once.
        assertEquals(EnumSet.allOf(CardSelectionMethod.class), discarded);
        assertEquals(EnumSet.allOf(CardSelectionMethod.class), played);
        assertTrue(cancelled && declared && refused && tableTapped);
    }

    @Test
    public void whistsOpenOrClosedOrPassesAgainstARobotAndPlaysTheOpenPartnersHand() {
        createGame();
        final GameActivity game = openGame().get();
        // Still to choose; a deal where one was made is replayed for the next. The human passes
        // the bidding.
        final List<Whist> todo = new ArrayList<>(Arrays.asList(Whist.LIGHT, Whist.DARK, Whist.PASS));
        boolean partnerPlayed = false;
        // Ends when every whist on the list has been made, or after twice MAX_DEALS deals.
        for (int deal = 0; deal < MAX_DEALS * 2 && !todo.isEmpty(); deal++) {
            final int left = todo.size();
            for (Choice choice = next(game); choice != Choice.POOL; choice = next(game)) {
                switch (choice) {
                    case BID:
                        GameTestSupport.bid(game, Bid.BID_PASS);
                        break;
                    case WHIST: {
                        final List<Whist> whists = whists(game);
                        // WHIST and, asked, open; in replays closed, then a pass (a half-whist
                        // where that is offered instead).
                        Whist whist = todo.isEmpty() ? Whist.PASS : todo.get(0);
                        if (!whists.contains(whist)) {
                            // Substitutes when the wanted whist is not offered. A wanted pass
                            // becomes HALF if offered; otherwise WHIST if offered, else the first
                            // option. For example, wanting DARK with only WHIST and PASS offered
                            // sends WHIST.
                            whist = whist == Whist.PASS && whists.contains(Whist.HALF) ? Whist.HALF
                                    : whists.contains(Whist.WHIST) ? Whist.WHIST : whists.get(0);
                        }
                        todo.remove(whist == Whist.HALF ? Whist.PASS : whist);
                        whist(game, whist);
                        break;
                    }
                    case CARD: {
                        final Card card = offeredCards(game).get(0);
                        final CardView from = GameTestSupport.handOf(game, card);
                        // Set once any card is taken from a hand other than the bottom's.
                        partnerPlayed |= from != hand(game, R.id.cards_bottom);
                        play(game, card);
                        runUntil(() -> !Arrays.asList(from.getCards()).contains(card));
                        break;
                    }
                    default:
                        // Having passed every bid, the bottom is expected to meet only whist and
                        // card choices; anything else fails the test.
                        throw new AssertionError(choice + " after passing");
                }
            }
            if (todo.size() < left) {
                replayDeal(game);
            } else {
                nextDeal(game);
            }
        }
        assertEquals(new ArrayList<>(), todo);
        assertTrue(partnerPlayed);
    }

    // The stage of the single game as saved now: what the game reloads after the process is killed.
    private static Stage savedStage() {
        // Loads the single game from the save file as a new process would and returns its stage.
        // Any I/O or runtime failure yields null, which the polling below treats as not yet.
        try {
            return GameSerializer.forExistingGame("game", new AndroidFileSystemHandler("save", true),
                    s -> new ServiceGame(s.getConventions(), s.getGameLimit())).getGame().getStage();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Test
    public void aReplayedDealIsSavedAtOnce() throws IOException {
        // A deal just scored: the bottom's 8 spades, both defenders passing.
        new SavedGame(10, suit(Suit.DIAMONDS, HEARTS_10, HEARTS_9), suit(Suit.SPADES, HEARTS_ACE, HEARTS_KING),
                suit(Suit.CLUBS, HEARTS_QUEEN, HEARTS_JACK))
                .turns(Bid.BID_PASS, Bid.BID_6_SPADES, Bid.BID_PASS, new CardSet(HEARTS_8, HEARTS_7), Bid.BID_8_SPADES,
                        Whist.PASS, Whist.PASS).save();
        final GameActivity game = openGame().get();
        replayDeal(game);
        // Right after the replay, the bottom is back to bidding.
        assertEquals(Choice.BID, next(game));
        // The save a killed process leaves holds the deal dealt again, not the scored one.
        runUntil(() -> savedStage() == Stage.BID, 3000);
        assertEquals(Stage.BID, savedStage());
    }
}
