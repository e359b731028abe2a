/*
 * Builds the lookup tables of a LookLibrary in one call to initialize, covering every 8-bit spade
 * mask from 0 to 255. cardList gets the card that starts each run of adjacent cards, mirrored into
 * all four suits. NoSeq and NoSeqAndRen get each mask thinned against a second mask, and TrtTab
 * gets Upp's result for every pair of masks.
 */
package com.fendezo.core.optional.defaults;

import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardRangeBuilder;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.optional.LookLibrary;
import com.fendezo.core.optional.LookLibraryInit;

public class LookLibraryCalc implements LookLibraryInit {

    /**
     * Moves cards of H upward, highest first. Each card of H that is also in Sub steps to the
     * furthest card of Sub it can reach before meeting another card of H, passing free cards
     * outside Sub. With H = {c1} and Sub = {c1, c2, c3}, c1 moves to c2 and then to c3, giving
     * {c3}. H is changed in place.
     */
    private static short Upp(CardSet H, CardSet Sub) {
        CardSet F = new CardSet().add(Suit.SPADES).remove(H);
        CardSet HSub = CardSet.common(H, Sub);
        for (Card J : CardRangeBuilder.CardRangeDown.from(Card.SPADES_ACE)) {
            if (HSub.contains(J)) {
                Card L = J;
                for (Card K : CardRangeBuilder.CardRangeUp(L.next(), Suit.SPADES.lastCard())) {
                    if (!F.contains(K)) {
                        break;
                    }
                    if (!H.contains(K) && Sub.contains(K)) {
                        H.remove(L).add(K);
                        // F is rebuilt after each move so that scans for lower cards stop at the
                        // card's new place and can pass through the one it left.
                        F.replace(CardSet.SPADES).remove(H);
                        L = K;
                    }
                }
            }
        }
        return H.toBitMask(Suit.SPADES);
    }

    /**
     * Appends one card index as a byte by copying into an array one longer; a null or empty slot
     * starts a new one-element array.
     */
    private static void addToCardList(LookLibrary instance, Suit suit, short index, Card value) {
        byte[] oldArray = instance.cardList[suit.index][index];
        byte[] newArray;
        if ((oldArray != null) && (oldArray.length > 0)) {
            newArray = new byte[oldArray.length + 1];
            System.arraycopy(oldArray, 0, newArray, 0, oldArray.length); // copy original array content
        } else {
            newArray = new byte[1];
        }
        newArray[newArray.length - 1] = (byte)value.index;
        instance.cardList[suit.index][index] = newArray;
    }
    
    @Override
    public void initialize(LookLibrary instance) {
        // Fill card lists
        for (short mask = 0; mask <= 255; mask++) {
            CardSet SI = new CardSet(Suit.SPADES, mask);
            for (Card J : SI.listAsc()) {
                if ((J == Card.FIRST) || !SI.contains(J.prev())) {
                    addToCardList(instance, Suit.SPADES, mask, J);
                    // The same spade pattern is shifted 8, 16 and 24 card positions to fill the
                    // other three suits' lists for this mask.
                    addToCardList(instance, Suit.CLUBS, mask, J.next(8));
                    addToCardList(instance, Suit.DIAMONDS, mask, J.next(16));
                    addToCardList(instance, Suit.HEARTS, mask, J.next(24));
                }
            }
        }

        // Fill NoSeq Masks
        for (short mask = 0; mask <= 255; mask++)
            for (short K = 0; K <= 255; K++) {
                // Keeps the first mask card of each stretch and drops later mask cards until a
                // card that is in K but not in the mask ends the stretch. With mask {c0, c1, c3}
                // and K {c2}, the result is {c0, c3}; with K empty it is {c0}.
                instance.NoSeq[mask][K] = mask;
                boolean B1 = false;
                CardSet cardSetI = new CardSet(Suit.SPADES, mask);
                for (Card J : CardSet.SPADES.listAsc())
                    if (B1) {
                        if (!cardSetI.contains(J) && new CardSet(Suit.SPADES, K).contains(J)) {
                            B1 = false;
                        } else {
                            CardSet cardSet = new CardSet(Suit.SPADES, instance.NoSeq[mask][K]);
                            cardSet.remove(J);
                            instance.NoSeq[mask][K] = cardSet.toBitMask(Suit.SPADES);
                        }
                    }
                    else
                        B1 = cardSetI.contains(J);

                instance.NoSeqAndRen[mask][K] = instance.NoSeq[mask][K];
                // NoSeqAndRen equals NoSeq, except that a mask paired with itself maps to 0.
                if (mask == K) {
                    instance.NoSeqAndRen[mask][K] = 0;
                }
            }

        // Fill TrtTab
        for (short mask = 0; mask <= 255; mask++) {
            for (short J = 0; J <= 255; J++) {
                instance.TrtTab[mask][J] = mask;
                // Upp gets fresh CardSets built from the masks, so its change to H touches no
                // table.
                instance.TrtTab[mask][J] = Upp(new CardSet(Suit.SPADES, instance.TrtTab[mask][J]), new CardSet(Suit.SPADES, J));
            }
        }
    }
}
