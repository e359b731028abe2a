/*
 * Holds the cards played to one trick in order. Builder creates its Trick at once and shares its
 * list, so cards added later show through the same Trick. Slot 0 may hold Card.NONE; count()
 * leaves it out, and trickWinner uses a real card there as the trump while comparing only turns 1
 * to 3.
 */
package com.fendezo.core.base;

import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.PlayerType;

import java.util.ArrayList;
import java.util.List;

public final class Trick {
    private static final int MAX_TRICK_SIZE = 4;

    public static final class Builder {
        final List<Card> mList = new ArrayList<Card>(MAX_TRICK_SIZE);
        final Trick mTrick;

        public Builder(PlayerType firstPlayerType) {
            // The Trick keeps the builder's own list, so getTrick() may be called before all cards
            // are added.
            mTrick = new Trick(firstPlayerType, this);
        }

        public Builder add(Card card) {
            mList.add(card);
            return this;
        }

        public Trick getTrick() {
            return mTrick;
        }
    }

    private final List<Card> mList;

    public final PlayerType firstPlayerType;

    Trick(PlayerType firstPlayerType, Builder builder) {
        this.firstPlayerType = firstPlayerType;
        this.mList = builder.mList;
    }

    public Card turn(int turn) {
        return mList.size() > turn ? mList.get(turn) : Card.NONE;
    }

    public Card turn0() {
        return turn(0);
    }

    public Card turn1() {
        return turn(1);
    }

    public Card turn2() {
        return turn(2);
    }

    public Card turn3() {
        return turn(3);
    }

    public int count() {
        int count = mList.size();
        // A NONE in slot 0 is not counted: [NONE, a, b, c] gives 3, while fullCount() gives 4.
        return count > 0 && mList.get(0) == Card.NONE ? count - 1 : count;
    }

    public int fullCount() {
        return mList.size();
    }

    public boolean isFull() {
        return mList.size() == MAX_TRICK_SIZE;
    }

    public Card last() {
        int size = mList.size();
        return size > 0 ? mList.get(size - 1) : Card.NONE;
    }

    public PlayerType trickWinner(Suit trump) {
        if (!isFull()) {
            return null;
        } else {
            // Turn 1 starts as the winner, and turn 0 never competes.
            int winnerTurn = 1;
            // a card at turn 0 overrides the given trump with its suit
            if (turn0() != Card.NONE) {
                trump = turn0().suit;
            }
            int winnerRank = turn1().rank.index;
            Suit suit = turn1().suit;
            for (int i = 2; i < mList.size(); i++) {
                Card card = turn(i);
                // A card takes over if it follows the current winner's suit with a higher rank, or
                // is a trump while the winner is not. For example, lead ♠9, then ♠K wins, then a
                // trump 7 wins over it.
                if ((card.suit == suit && winnerRank < card.rank.index ||
                    card.suit == trump && suit != trump)) {

                    winnerTurn = i;
                    winnerRank = card.rank.index;
                    suit = card.suit;
                }
            }
            // Turn 1 maps to firstPlayerType.next(0) and turn 3 to next(2).
            return firstPlayerType.next(winnerTurn - 1);
        }
    }

    public CardSet toCardSet() {
        CardSet result = new CardSet();
        for (Card card : mList)
            if (card != Card.NONE) {
                result.add(card);
            }
        return result;
    }
}
