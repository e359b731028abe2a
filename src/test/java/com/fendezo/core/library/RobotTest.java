package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Stage;
import com.fendezo.core.game.TestGame;

import org.junit.Test;

import static com.fendezo.core.cards.Card.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The computer players bid, whist and play on the Consts/ConstsFloat tables.
 */
public class RobotTest {

    private static TestGame newGame(Conventions.GameStyle style, long seed,
            PlayerLevel left, PlayerLevel bottom, PlayerLevel right) {
        TestGame game = new TestGame(new Conventions(style), 6, seed);
        game.setPlayer(PlayerType.LEFT, left);
        game.setPlayer(PlayerType.BOTTOM, bottom);
        game.setPlayer(PlayerType.RIGHT, right);
        game.startGame();
        return game;
    }

    /**
     * In every style three robots of different levels play randomly dealt deals until the game is
     * over; they bid and make contracts, and the final totals sum to zero.
     */
    @Test
    public void robotsPlayWholeGameInEveryStyle() {
        PlayerLevel[][] levels = {
                {PlayerLevel.STUDENT, PlayerLevel.BACHELOR, PlayerLevel.ROBOT},
                {PlayerLevel.MASTER, PlayerLevel.CHEATER, PlayerLevel.NEWBIE},
                {PlayerLevel.ROBOT, PlayerLevel.MASTER, PlayerLevel.STUDENT}};
        for (Conventions.GameStyle style : Conventions.GameStyle.values()) {
            PlayerLevel[] level = levels[style.ordinal()];
            TestGame game = newGame(style, 1, level[0], level[1], level[2]);

            assertFalse(game.playUntil(null));

            assertSame(Stage.STOPPED, game.getStage());
            assertTrue(style + ": contracts made", game.made > 0);
            int sum = 0;
            for (PlayerType type : PlayerType.values()) {
                sum += game.getPlayer(type).getState().getScores().total();
            }
            assertEquals(style + ": totals", 0, sum);
        }
    }

    /**
     * Given five top spades and five aces and kings a robot declares a high contract and makes it;
     * given no honour above the queen it passes.
     */
    @Test
    public void strongHandBidsAndWinsWeakHandPasses() {
        TestGame game = newGame(Conventions.GameStyle.ROSTOV, 2,
                PlayerLevel.BACHELOR, PlayerLevel.ROBOT, PlayerLevel.MASTER);
        game.setHands(
                new CardSet(CLUBS_8, CLUBS_7, DIAMONDS_9, DIAMONDS_8, DIAMONDS_7,
                        HEARTS_KING, HEARTS_QUEEN, HEARTS_JACK, HEARTS_10, HEARTS_9),
                new CardSet(SPADES_ACE, SPADES_KING, SPADES_QUEEN, SPADES_JACK, SPADES_10,
                        CLUBS_ACE, CLUBS_KING, DIAMONDS_ACE, DIAMONDS_KING, HEARTS_ACE),
                new CardSet(SPADES_9, SPADES_8, SPADES_7, CLUBS_QUEEN, CLUBS_JACK, CLUBS_10, CLUBS_9,
                        DIAMONDS_QUEEN, DIAMONDS_JACK, DIAMONDS_10));
        assertTrue(game.playUntil(Stage.FINAL));

        assertSame(PlayerType.BOTTOM, game.getGameState().getDeclarer().getType());
        assertTrue(game.getGameState().getContract().level >= 8);
        assertTrue(GameHelper.getContractDelta(game.getGameState()) >= 0);

        game.setHands(
                new CardSet(SPADES_ACE, SPADES_KING, SPADES_JACK, SPADES_9, CLUBS_ACE, CLUBS_KING, CLUBS_QUEEN,
                        DIAMONDS_ACE, DIAMONDS_KING, HEARTS_8),
                new CardSet(SPADES_7, SPADES_8, SPADES_QUEEN, CLUBS_7, CLUBS_9, CLUBS_JACK,
                        DIAMONDS_8, DIAMONDS_10, HEARTS_7, HEARTS_9),
                new CardSet(SPADES_10, CLUBS_8, CLUBS_10, DIAMONDS_7, DIAMONDS_9, DIAMONDS_JACK, DIAMONDS_QUEEN,
                        HEARTS_10, HEARTS_JACK, HEARTS_QUEEN));
        assertTrue(game.playUntil(Stage.BID));
        while (game.getStage() == Stage.BID) game.nextStep();

        assertSame(Bid.BID_PASS, game.getPlayer(PlayerType.BOTTOM).getState().getLastBid());
    }

    /**
     * Of the misere discards tried, the last leaves the bottom hand five tricks and another only
     * three; the count is the best one. The no-widow misere is weighed on the same count.
     */
    @Test
    public void misereCountIsTheBestDiscardsCount() {
        TestGame game = newGame(Conventions.GameStyle.SOCHI, 121,
                PlayerLevel.ROBOT, PlayerLevel.ROBOT, PlayerLevel.ROBOT);
        game.setHands(
                new CardSet(SPADES_KING, SPADES_ACE, CLUBS_QUEEN, CLUBS_KING, CLUBS_ACE,
                        DIAMONDS_7, DIAMONDS_10, DIAMONDS_QUEEN, DIAMONDS_KING, HEARTS_7),
                new CardSet(SPADES_8, SPADES_JACK, CLUBS_7, CLUBS_8, DIAMONDS_8,
                        HEARTS_8, HEARTS_9, HEARTS_10, HEARTS_JACK, HEARTS_QUEEN),
                new CardSet(SPADES_7, SPADES_9, SPADES_10, SPADES_QUEEN, CLUBS_9,
                        CLUBS_10, CLUBS_JACK, DIAMONDS_9, DIAMONDS_ACE, HEARTS_KING));
        assertTrue(game.playUntil(Stage.BID));
        int bottom = GameHelper.getPlayerHand(game.getPlayer(PlayerType.BOTTOM)).index;

        assertEquals(3, game.getPredictor().Calculate(Bid.BID_MISERE, bottom, false).W[0]);
        assertFalse(game.getPredictor().GamePossible(Bid.BID_MISERE_NW, bottom));
    }

    /**
     * In an all-pass with the widow face up the second widow card leads trick 2. The hand holding
     * every other heart must follow with one of them, so the search shares out exactly ten tricks.
     */
    @Test
    public void allPassSearchFollowsTheSecondWidowCard() {
        new TestGame(new Conventions(Conventions.GameStyle.SOCHI), 6, 0); // loads the look library
        CardSet hearts = new CardSet(HEARTS_8, HEARTS_9, HEARTS_10, HEARTS_JACK, HEARTS_QUEEN, HEARTS_KING,
                HEARTS_ACE, SPADES_8, SPADES_9, SPADES_10);
        CardSet left = new CardSet(SPADES_JACK, SPADES_QUEEN, SPADES_KING, SPADES_ACE,
                CLUBS_7, CLUBS_8, CLUBS_9, CLUBS_10, CLUBS_JACK, CLUBS_QUEEN);
        CardSet right = new CardSet(CLUBS_KING, CLUBS_ACE, DIAMONDS_7, DIAMONDS_8, DIAMONDS_9, DIAMONDS_10,
                DIAMONDS_JACK, DIAMONDS_QUEEN, DIAMONDS_KING, DIAMONDS_ACE);
        LookOverRaspas lookOver = new LookOverRaspas(null);
        lookOver.InitiateCards(hearts, left, right, Suit.NO_TRUMP);

        // SPADES_7 lies face up on the desk; HEARTS_7 is the widow card still hidden.
        LookOver.Count count = lookOver.calculateCount(0, LookOverUtils.newCardSet(SPADES_7),
                LookOverUtils.newCardSet(SPADES_8), LookOverUtils.newCardSet(hearts, left, right));

        assertEquals(10, count.W[0] + count.W[1] + count.W[2]);
    }
}
