/*
 * Picks the card a robot plays. A single legal card is played at once, and when GameHelper reports
 * both neighbours open the parent class chooses. Otherwise RainEstimator samples random deals of
 * the unseen cards and scores every legal card, and a random card from the best group is played.
 * RainEstimator adds a pre-deal filter for suits a hand has shown it lacks, and a stop rule
 * bounded by both tries and a work budget from AbstractRobotPlayerConstants.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Trick;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GameState;
import com.fendezo.core.game.interfaces.ProgressNotifier;
import com.fendezo.core.optional.RandomProducer;

public class AbstractRobotPlayer extends AdvancedPlayer {
    public AbstractRobotPlayer(GameContext gameContext, PlayerType PT) {
        super(gameContext, PT, PlayerSpeed.LOWEST);
    }

    @Override
    protected boolean XRay() {
        return false;
    }
    @Override
    public Card pickTurn() {
        Card Result;
        CardSet TV = GameHelper.getValidTurnCards(this);
        if (TV.count() == 1)
            Result = TV.top();
        else {
            if (GameHelper.isPlayerOpen(GameHelper.getLeft(this)) && (GameHelper.isPlayerOpen(GameHelper.getRight(this))))
                Result = super.pickTurn();
            else {
                CardSet cs = GameHelper.getCurrentCards(this);
                // Seeding from the hand's bit pattern ties the random stream to the cards this
                // player still holds.
                mGameContext.getRandomProducer().setRandomSeed(cs.toLong());
                CardSet Widow;
                // Widow cards count as known only once something has been discarded; before that
                // none are passed.
                if (mGameState.getDiscard().isEmpty())
                    Widow = new CardSet();
                else
                    Widow = new CardSet(mGameState.getDeal().widow);
                RainEstimator E = new RainEstimator(
                        mGameState,
                        mSpeed,
                        mGameContext.getRandomProducer(),
                        mGameContext.getProgressNotifier(),
                        mGameState.getContract(),
                        mGameContext.isGusarik(),
                        LibraryHelper.getKnownCards(this, GetMainPlayer()),
                        LibraryHelper.getKnownCards(this, GameHelper.getLeft(GetMainPlayer())),
                        LibraryHelper.getKnownCards(this, GameHelper.getRight(GetMainPlayer())),
                        Widow,
                        GameHelper.getPlayedCards(mGameState, 4));
                // Rows are indexed by cards in hand and columns by speed ordinal, so a ten-card
                // hand gets 2 tries at ordinal 0 and 32 at ordinal 4.
                E.setTryLimit(AbstractRobotPlayerConstants.TryLimits[cs.count()][mSpeed.ordinal()]);
                // Widow is reused here to hold the cards tied for the most first places.
                Widow.replace(E.EstimateTurns(GameHelper.getPlayerHandNum(LibraryHelper.getTurner(mGameContext)),
                        GameHelper.getPlayedCards(mGameState, 8), TV));
                Result = Widow.randomCard(mGameContext.getRandomProducer());
                if (!TV.contains(Result)) {
                    System.out.println("Internal Error 'NoTurn'");
                    Result = TV.randomCard(mGameContext.getRandomProducer());
                }
            }
        }
        return Result;
    }

    private static class RainEstimator extends Estimator {
        public RainEstimator(GameState gameState, PlayerSpeed playerSpeed, RandomProducer randomProducer, ProgressNotifier progressNotifier, Bid Contract,
                             boolean Gusarik, CardSet KnownS0,
                             CardSet KnownS1, CardSet KnownS2, CardSet KnownWidow, CardSet KnownOut) {
            super(randomProducer, progressNotifier, Contract, Gusarik, KnownS0, KnownS1, KnownS2, KnownWidow, KnownOut);
            mGameState = gameState;
            mSpeed = playerSpeed;
        }

        private final GameState mGameState;
        private final PlayerSpeed mSpeed;

        /**
         * Narrows the two hidden hands' valid card sets from past tricks; S1 and S2 are the partly
         * dealt hands and show which hand played a card.
         */
        private static class RandomOpponents {
            public RandomOpponents(GameState gameState, Suit trump, CardSet v1, CardSet v2, CardSet s1, CardSet s2) {
                mGameState = gameState;
                mTrump = trump;
                Valid1 = v1;
                Valid2 = v2;
                S1 = s1;
                S2 = s2;
            }

            private final GameState mGameState;

            private final Suit mTrump;

            private Suit T;

            /**
             * A card off the led suit T strikes T from its owner's valid set, and trump too when
             * it is not trump in a trump game. Example: led suit A and trump B, then a non-trump
             * card from S1 removes A and B from Valid1.
             */
            private void Check(Card C) {
                if (C == Card.NONE || C.suit == T)
                    return;
                if (S1.contains(C))
                    Valid1.remove(T);
                if (S2.contains(C))
                    Valid2.remove(T);
                if (mTrump != Suit.NO_TRUMP) {
                    if (C.suit != mTrump) {
                        if (S1.contains(C))
                            Valid1.remove(mTrump);
                        if (S2.contains(C))
                            Valid2.remove(mTrump);
                    }
                }
            }

            private final CardSet Valid1;
            private final CardSet Valid2;
            private final CardSet S1;
            private final CardSet S2;

            /**
             * The led suit comes from turn0, or from turn1 when turn0 is NONE, and a trick with
             * neither is skipped.
             */
            public void run() {
                for (int I = 1, currentTrickNumber = mGameState.getCurrentTrickNumber(); I <= currentTrickNumber; I++) {
                    Trick t = mGameState.getTrickByNumber(I);
                    if (t.turn0() != Card.NONE)
                        T = t.turn0().suit;
                    else if (t.turn1() != Card.NONE)
                        T = t.turn1().suit;
                    else
                        continue;
                    Check(t.turn1());
                    Check(t.turn2());
                    Check(t.turn3());
                }
            }
        }

        /**
         * Valid1 and Valid2 are narrowed in place, so the filter must run before the base class
         * deals from them.
         */
        @Override
        protected boolean randomOpponents(CardSet Valid1, CardSet Valid2, CardSet S1, CardSet S2) {
            RandomOpponents obj = new RandomOpponents(mGameState, FTrump, Valid1, Valid2, S1, S2);
            obj.run();
            return super.randomOpponents(Valid1, Valid2, S1, S2);
        }

        /**
         * Stops at the try limit, past the count budget, or when the first-place lead exceeds the
         * tries still affordable. Example: limit 8, 5 tries, budget 25000, count 9999 gives min(8,
         * 12) - 5 = 3, so a lead of 4 stops. The +1 keeps the divisor nonzero.
         */
        @Override
        protected boolean doneEstimation() {
            if (mProgressListener != null)
                mProgressListener.onProgress(Math.max(
                        FTryCount * 100 / FTryLimit,
                                FLook.count() * 100 / AbstractRobotPlayerConstants.TimeLimits[mSpeed.ordinal()]));
            return (FTryCount >= FTryLimit) ||
                    (FLook.count() > AbstractRobotPlayerConstants.TimeLimits[mSpeed.ordinal()]) ||
                    (FFirstGap > Math.min(FTryLimit, FTryCount * AbstractRobotPlayerConstants.TimeLimits[mSpeed.ordinal()] / (FLook.count() + 1)) - FTryCount);
        }
    }
}
