package com.elterel.common;

import android.graphics.Bitmap;

import java.util.Comparator;

/**
 * What the card views need to know about the game's cards: their bitmaps and size, and how they
 * are grouped (e.g. by suit) and ordered in a hand.
 */
public interface CardContext<Card> {
    Bitmap getCardBitmap(Card card);

    Bitmap getCardFaceDown();

    int getCardWidth();

    int getCardHeight();

    Bitmap getCardDisabled();

    Bitmap getCardSelection();

    boolean isValid(Card card);

    int getCardGroup(Card card);

    /**
     * The groups in the order they are laid out.
     */
    int[] getGroupSequence();

    Comparator<Card> getCardComparator();

    Card[] newCardArray(int size);

    int getGroupCardCount();
}
