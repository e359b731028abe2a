/*
 * Computer player for the ROBOT level that chooses each card by sampling. It seeds the random
 * source from its own hand, builds a RainEstimator from the cards known in each hand and the
 * widow, and plays a random card from the set the estimator returns. TryLimits and TimeLimits
 * bound the work, and progress goes to the game. The inner RandomOpponents replays earlier tricks
 * to strike suits that opponents have shown they lack.
 */
package com.fendezo.custom;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Trick;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.Game;
import com.fendezo.core.game.Player;
import com.fendezo.core.game.PlayerList;
import com.fendezo.core.library.AdvancedPlayer;
import com.fendezo.core.library.Estimator;
import com.fendezo.core.optional.RandomProducer;

public class PlayerRobot extends AdvancedPlayer {

    private static final long serialVersionUID = -8789599660181371339L;
    
    /**
     * Rows are indexed by the number of cards in hand, 0 to 10, and columns by speed.ordinal(), so
     * both must stay in range; a 3-card hand at ordinal 2 gets a limit of 8.
     */
    protected static final int[][] TryLimits = new int[][] {
        new int[5], // 0 cards
        new int[]{1,1,1,1,1}, // 1 card
        new int[]{2,4,8,8,20}, // 2 cards
        new int[]{2,4,8,16,40}, // 3 cards
        new int[]{3,4,8,32,80}, // 4 cards
        new int[]{6,12,24,48,120}, // 5 cards
        new int[]{5,10,20,40,80}, // 6 cards
        new int[]{4,8,16,32,64}, // 7 cards
        new int[]{3,6,12,24,48}, // 8 cards
        new int[]{2,4,8,16,32}, // 9 cards
        new int[]{2,4,8,16,32} // 10 cards
    };

    /**
     * Indexed by speed.ordinal() and compared with FLook.count() in DoneEstimation.
     */
    protected static final int[] TimeLimits = new int[]{25000, 50000, 100000, 200000, 400000};
    
    public PlayerRobot(PlayerList owner, Game game, Type type) {
        super(owner, game, type, Player.Speed.LOWEST);
    }
    
    @Override
    public boolean isComputer() {
        return true;
    }

    @Override
    protected boolean XRay() {
        return false;
    }
    
    @Override
    public Card pickTurn() {
        Card Result;
        CardSet validCards = validCards();
        // A single legal card needs no search, and when both neighbours have formally opened,
        // AdvancedPlayer's choice is used instead.
        if (validCards.count() == 1)
            Result = validCards.top();
        else
            if (left().formalOpened() && right().formalOpened())
                Result = super.pickTurn();
            else {
                // Seeding from the hand's long form makes the same hand replay the same samples.
                RandomProducer.setRandomSeed(cards.toLong());
                CardSet set;
                // Widow cards count as known only once something has been discarded; set is reused
                // later to hold the estimator's answer.
                if (game.discard().isEmpty())
                    set = new CardSet();
                else
                    set = new CardSet(game.widow());
                RainEstimator E = new RainEstimator(
                        game.contract(),
                        game.gusarik,
                        knownCards(GetMainPlayer()),
                        knownCards(GetMainPlayer().left()),
                        knownCards(GetMainPlayer().right()),
                        set,
                        game.state.playedCards(1)
                        );
                E.setTryLimit(TryLimits[cards.count()][speed.ordinal()]);
                set.replace(E.EstimateTurns(owner.turner().handNum(), game.state.playedCards(2), validCards)); 
                Result = set.randomCard(); 
                // If the estimator offers a card that is not legal, an error is printed and a
                // random legal card is played instead.
                if (!validCards.contains(Result)) {
                    System.out.println("Internal Error 'NoTurn'");
                    Result = validCards.randomCard();
                }
            }
        return Result;
    }
    
    @Override
    public Level level() {
        return Level.ROBOT;
    }

    private class RainEstimator extends Estimator {
        
        // ---------- Constructor ----------------------------------------------------
        public RainEstimator(Bid Contract, boolean Gusarik, CardSet KnownS0, CardSet KnownS1, CardSet KnownS2, CardSet KnownWidow, CardSet KnownOut) {
            super(PlayerRobot.this, Contract, Gusarik, KnownS0, KnownS1, KnownS2, KnownWidow, KnownOut);
        }
    
        private int GetTrickCount() {
            return PlayerRobot.this.game.trickNumber();
        }
        
        /**
         * Indices past the completed tricks return the trick in progress, so a loop up to
         * trickNumber() includes it.
         */
        private Trick GetTrick(int i) {
            return (i >= PlayerRobot.this.game.tricks().size())? PlayerRobot.this.game.currentTrick() : PlayerRobot.this.game.tricks().get(i);
        }
        
        // ---------- Protected Methods ----------------------------------------------
        
        @Override
        protected boolean RandomOpponents(CardSet Valid1, CardSet Valid2, CardSet S1, CardSet S2) {
            // Runs before the base sampling, so Valid1 and Valid2, which it edits in place,
            // already exclude suits the opponents have shown they lack.
            RandomOpponents obj = new RandomOpponents(Valid1, Valid2, S1, S2);
            obj.run();
            return super.RandomOpponents(Valid1, Valid2, S1, S2);
        }
        
        @Override
        protected boolean DoneEstimation() {
            // Progress is the larger of two integer percentages: tries against FTryLimit, and
            // FLook.count() against the time limit.
            PlayerRobot.this.game.onProgress(Math.max(FTryCount*100/FTryLimit, FLook.count()*100/TimeLimits[PlayerRobot.this.speed.ordinal()]));
            // Stops when tries reach the limit, when the look count passes the time limit, or when
            // FFirstGap exceeds the tries still projected to fit. With FTryLimit 8, FTryCount 2, a
            // limit of 25000 and a count of 9999, that is min(8, 2*25000/10000) - 2 = 3; the +1
            // avoids dividing by zero.
            return (FTryCount >= FTryLimit) || (FLook.count() > TimeLimits[PlayerRobot.this.speed.ordinal()]) ||
                (FFirstGap > Math.min(FTryLimit, FTryCount*TimeLimits[PlayerRobot.this.speed.ordinal()]/(FLook.count()+1)) - FTryCount);
        }
        
        // ---------- Private Classes ------------------------------------------------
        
        private class RandomOpponents {
            
            private Suit T;
            private final CardSet Valid1, Valid2;
            private final CardSet S1, S2;

            // ---------- Constructors ---------------------------------------------------
            public RandomOpponents(CardSet Valid1, CardSet Valid2, CardSet S1, CardSet S2) {
                this.Valid1 = Valid1;
                this.Valid2 = Valid2;
                this.S1 = S1;
                this.S2 = S2;
            }

            // ---------- Private Methods ------------------------------------------------
            
            private void Check(Card C) {
                // A card off the led suit T shows its holder had no T, so T is struck from that
                // opponent's valid set, and the trump suit as well if the card is not trump
                // either. Card.NONE marks an empty slot and is skipped.
                if ((C != Card.NONE) && (C.suit != T)) {
                    if (S1.contains(C))
                        Valid1.remove(T);
                    if (S2.contains(C))
                        Valid2.remove(T);
                    if ((FTrump != Suit.NO_TRUMP) && (C.suit != FTrump)) {
                        if (S1.contains(C))
                            Valid1.remove(FTrump);
                        if (S2.contains(C))
                            Valid2.remove(FTrump);
                    }
                }
            }
            
            // ---------- Run ------------------------------------------------------------
            public void run() {
                    
                int trickCount = GetTrickCount();
                for (int I = 0; I < trickCount; I++) {
                    
                    Trick trick = GetTrick(I);
                    // The lead is taken from turn1 when turn0 is empty, and tricks with neither
                    // card are skipped.
                    if (trick.turn0() != Card.NONE)
                        T = trick.turn0().suit;
                    else if (trick.turn1() != Card.NONE)
                        T = trick.turn1().suit;
                    else continue;
                    Check(trick.turn1());
                    Check(trick.turn2());
                    Check(trick.turn3());
                }
            }
        }
    }
}
