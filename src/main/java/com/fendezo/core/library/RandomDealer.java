/*
 * Produces deal codes and rebuilds the right, bottom and left hands from a code. A code packs a
 * random number together with a sharpness ordinal. generatePrim seeds the random producer with the
 * whole code, so the same code repeats the same deal. Sharpness sets how strongly each card is
 * steered toward the hand longest or shortest in its suit. Sharpness values after RANDOM keep one
 * such hand and deal the rest again at RANDOM.
 */
package com.fendezo.core.library;

import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.optional.RandomProducer;

public class RandomDealer {
    /**
     * Indexes into the hands and sizes arrays. WIDOW_CARDS is the highest index, so loops up to it
     * cover all four sets.
     */
    private static final int BOTTOM_CARDS = 1;
    private static final int LEFT_CARDS = 2;
    private static final int WIDOW_CARDS = 3;
    private static final int RIGHT_CARDS = 0;

    /**
     * Steering level per sharpness ordinal. A level of zero or more sends each card toward the
     * hand longest in its suit, a negative level toward the shortest; the magnitude bounds the
     * random draw that keeps that choice.
     */
    private static final double[] SHARP_LVL = {-0.5, 0, -0.3f, 0.6f, 0.9f, 0f};
    /**
     * Ten cards for each hand, in the index order above, and two for the widow.
     */
    private static final byte[] CARDS_SIZES = {10, 10, 10, 2};

    private final Conventions.DealSharpness[] mSharpnessValues = Conventions.DealSharpness.values();
    /**
     * The last sharpness value is left out: it is never drawn for MIXED and never decoded from a
     * code.
     */
    private final int mSharpnessCount = mSharpnessValues.length-1;

    private final RandomProducer mRandomProducer;

    public RandomDealer(RandomProducer randomProducer) {
        mRandomProducer = randomProducer;
    }

    /**
     * MIXED first draws a concrete sharpness. The code is random * count + ordinal, so code %
     * count gives the ordinal back: with a count of 5, a draw of 7 and ordinal 2, the code is 37,
     * and 37 % 5 = 2.
     */
    public long randomDealCode(Conventions.DealSharpness sharpness) {
        if (sharpness == Conventions.DealSharpness.MIXED) {
            return randomDealCode(mSharpnessValues[mRandomProducer.getNextRandom(mSharpnessCount)]);
        }
        return mRandomProducer.getNextRandom(0x0fffffff)*mSharpnessCount + sharpness.ordinal();
    }

    /**
     * True when arr1 holds fewer cards of s than arr2. When neither holds any of s, it is true
     * when arr1 has more cards overall, so the emptier hand is chosen.
     */
    private static boolean lessSuit(Suit s, CardSet arr1, CardSet arr2) {
        if (!(new CardSet(arr1, arr2).suitSize(s) == 0)) {
            return arr1.suitSize(s) < arr2.suitSize(s);
        }
        return arr1.count() > arr2.count();
    }

    private Conventions.DealSharpness sharpnessOfCode(long code) {
        return mSharpnessValues[(int) (code % mSharpnessCount)];
    }

    /**
     * Fills each hand up to its size and keeps cards already placed in a hand while they are still
     * free in the deck.
     */
    private void generatePrim(long code, CardSet[] hands, byte[] sizes) {
        Conventions.DealSharpness sharp = sharpnessOfCode(code);
        mRandomProducer.setRandomSeed(code);
        CardSet randomDeck = CardSet.ALL.clone();
        for (int i = 0; i <= WIDOW_CARDS; i++) {
            // Preset cards are trimmed to what is left in the deck, and then to the hand's size by
            // removing random cards, before being taken out of the deck; randomDeal relies on this
            // to keep one hand.
            hands[i].retain(randomDeck);
            while (hands[i].count() > sizes[i]) {
                hands[i].remove(hands[i].listDesc()[mRandomProducer.getNextRandom(hands[i].count())]);
            }
            randomDeck.remove(hands[i]);
        }
        // Deals until only the widow's share is left in the deck.
        int count = CardSet.ALL.without(hands[WIDOW_CARDS]).count();
        int tmpCardsSize = (count - sizes[BOTTOM_CARDS] - sizes[LEFT_CARDS] - sizes[RIGHT_CARDS]);
        while (randomDeck.count() > tmpCardsSize) {
            Card card = randomDeck.listDesc()[mRandomProducer.getNextRandom(randomDeck.count())];
            int toAddTo;
            if (SHARP_LVL[sharp.ordinal()] >= 0) {
                toAddTo = (lessSuit(card.suit, hands[BOTTOM_CARDS], hands[LEFT_CARDS])) ? LEFT_CARDS : BOTTOM_CARDS;
                if (lessSuit(card.suit, hands[toAddTo], hands[RIGHT_CARDS])) {
                    toAddTo = RIGHT_CARDS;
                }
                // The steered hand is replaced by a random hand that is not yet full when it is
                // already full or when the draw exceeds the level.
                if (hands[toAddTo].count() >= sizes[toAddTo] || mRandomProducer.getNextRandom() > SHARP_LVL[sharp.ordinal()]) {
                    do {
                        toAddTo = mRandomProducer.getNextRandom(3);
                    } while (hands[toAddTo].count() >= sizes[toAddTo]);
                }

            } else {
                toAddTo = (lessSuit(card.suit, hands[LEFT_CARDS], hands[BOTTOM_CARDS])) ? LEFT_CARDS : BOTTOM_CARDS;
                if (lessSuit(card.suit, hands[RIGHT_CARDS], hands[toAddTo])) {
                    toAddTo = RIGHT_CARDS;
                }
                if (hands[toAddTo].count() >= sizes[toAddTo] || mRandomProducer.getNextRandom() > -SHARP_LVL[sharp.ordinal()]) {
                    do {
                        toAddTo = mRandomProducer.getNextRandom(3);
                    } while (hands[toAddTo].count() >= sizes[toAddTo]);
                }
            }
            hands[toAddTo].add(card);
            randomDeck.remove(card);
        }
        while (hands[WIDOW_CARDS].count() < sizes[WIDOW_CARDS]) {
            hands[WIDOW_CARDS].add(randomDeck.listDesc()[mRandomProducer.getNextRandom(randomDeck.count())]);
        }
    }

    public void randomDeal(long code, CardSet rightCards, CardSet bottomCards, CardSet leftCards) {
        CardSet[] hands = new CardSet[4];
        for (int i = 0; i < 4; i++) {
            hands[i] = new CardSet();
        }
        byte[] sizes = CARDS_SIZES;
        generatePrim(code, hands, sizes);
        if (sharpnessOfCode(code).compareTo(Conventions.DealSharpness.RANDOM) > 0) {
            // one hand is kept, the other two and the widow are dealt again at random
            switch (mRandomProducer.getNextRandom(3)) {
                case 0:
                    hands[BOTTOM_CARDS].clear();
                    hands[RIGHT_CARDS].clear();
                    break;
                case 1:
                    hands[LEFT_CARDS].clear();
                    hands[RIGHT_CARDS].clear();
                    break;
                case 2:
                    hands[BOTTOM_CARDS].clear();
                    hands[LEFT_CARDS].clear();
                    break;
                default:
                    break;
            }
            hands[WIDOW_CARDS].clear();
            // The same random part, with RANDOM's ordinal in place of the original one, reseeds
            // the second pass, so the redeal is also fixed by the code.
            generatePrim(code - sharpnessOfCode(code).ordinal() + Conventions.DealSharpness.RANDOM.ordinal(), hands, sizes);
        }
        // The widow is not passed back to the caller.
        rightCards.replace(hands[RIGHT_CARDS]);
        bottomCards.replace(hands[BOTTOM_CARDS]);
        leftCards.replace(hands[LEFT_CARDS]);
    }

}
