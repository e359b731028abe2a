/*
 * Adapts this game's Card type to the library's CardContext. Bitmaps and sizes come from
 * CardManager, cards are grouped by suit index, and each group holds one slot per rank. Suit order
 * and sort direction are read from PrefSettings on every call, so a changed preference applies
 * without a new instance. One shared instance is created lazily through getInstance.
 */
package com.fendezo.ui.game;

import android.graphics.Bitmap;

import com.elterel.common.CardContext;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.Rank;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.settings.CardOrder;
import com.fendezo.ui.common.settings.PrefSettings;

import java.util.Comparator;

public final class PrefCardContext implements CardContext<Card> {

    /**
     * Created on first getInstance call, with no locking around the check.
     */
    private static PrefCardContext sInstance;

    private PrefCardContext() {
    }

    public static PrefCardContext getInstance() {
        if (sInstance == null) {
            sInstance = new PrefCardContext();
        }
        return sInstance;
    }

    @Override
    public Bitmap getCardBitmap(Card card) {
        return CardManager.getCardBitmap(card);
    }

    @Override
    public Bitmap getCardFaceDown() {
        return CardManager.getCardFaceDown();
    }

    @Override
    public int getCardWidth() {
        return CardManager.getCardWidth();
    }

    @Override
    public int getCardHeight() {
        return CardManager.getCardHeight();
    }

    @Override
    public Bitmap getCardDisabled() {
        return CardManager.getCardDisabled();
    }

    @Override
    public Bitmap getCardSelection() {
        return CardManager.getCardSelection();
    }

    @Override
    public boolean isValid(Card card) {
        // Reads the card's own validity flag; the context keeps no state of its own.
        return card.isValidCard;
    }

    @Override
    public int getCardGroup(Card card) {
        return card.suit.index;
    }

    @Override
    public int[] getGroupSequence() {
        // Returns the sequence of suit indexes used to order groups, matching the index that
        // getCardGroup returns.
        return PrefSettings.getSuitOrder().suitOrder;
    }

    @Override
    public Comparator<Card> getCardComparator() {
        // Chooses between two fixed comparators on each call; any order other than ASCENDING
        // yields the descending one.
        return PrefSettings.getCardOrder() == CardOrder.ASCENDING ?
                mAscendingComparator : mDescendingComparator;
    }

    @Override
    public Card[] newCardArray(int size) {
        return new Card[size];
    }

    @Override
    public int getGroupCardCount() {
        // Each suit group has as many slots as there are ranks.
        return Rank.RANKS.length;
    }

    private final Comparator<Card> mAscendingComparator = new Comparator<Card>() {

        @Override
        public int compare(Card lhs, Card rhs) {
            return lhs.compareTo(rhs);
        }
    };

    private final Comparator<Card> mDescendingComparator = new Comparator<Card>() {

        @Override
        public int compare(Card lhs, Card rhs) {
            // Swapping the arguments gives the exact reverse of the card's natural order.
            return rhs.compareTo(lhs);
        }
    };

}
