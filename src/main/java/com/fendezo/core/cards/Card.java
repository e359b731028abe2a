/*
 * Enumerates the 32 cards in index order, eight ranks per suit, between two sentinels: NONE before
 * the first card and DUMMY after the last. A constant's index is its ordinal minus one. The static
 * block fills CARDS with both sentinels dropped, so index maps straight to card. next, prev and
 * fromIndex step along CARDS, giving NONE below index 0 and DUMMY above 31.
 */
package com.fendezo.core.cards;

public enum Card {

    NONE            (Suit.NONE,   Rank.ACE),

    SPADES_7        (Suit.SPADES, Rank.R_7),
    SPADES_8        (Suit.SPADES, Rank.R_8),
    SPADES_9        (Suit.SPADES, Rank.R_9),
    SPADES_10       (Suit.SPADES, Rank.R_10),
    SPADES_JACK     (Suit.SPADES, Rank.JACK),
    SPADES_QUEEN    (Suit.SPADES, Rank.QUEEN),
    SPADES_KING     (Suit.SPADES, Rank.KING),
    SPADES_ACE      (Suit.SPADES, Rank.ACE),

    CLUBS_7         (Suit.CLUBS,  Rank.R_7),
    CLUBS_8         (Suit.CLUBS,  Rank.R_8),
    CLUBS_9         (Suit.CLUBS,  Rank.R_9),
    CLUBS_10        (Suit.CLUBS,  Rank.R_10),
    CLUBS_JACK      (Suit.CLUBS,  Rank.JACK),
    CLUBS_QUEEN     (Suit.CLUBS,  Rank.QUEEN),
    CLUBS_KING      (Suit.CLUBS,  Rank.KING),
    CLUBS_ACE       (Suit.CLUBS,  Rank.ACE),

    DIAMONDS_7      (Suit.DIAMONDS, Rank.R_7),
    DIAMONDS_8      (Suit.DIAMONDS, Rank.R_8),
    DIAMONDS_9      (Suit.DIAMONDS, Rank.R_9),
    DIAMONDS_10     (Suit.DIAMONDS, Rank.R_10),
    DIAMONDS_JACK   (Suit.DIAMONDS, Rank.JACK),
    DIAMONDS_QUEEN  (Suit.DIAMONDS, Rank.QUEEN),
    DIAMONDS_KING   (Suit.DIAMONDS, Rank.KING),
    DIAMONDS_ACE    (Suit.DIAMONDS, Rank.ACE),

    HEARTS_7        (Suit.HEARTS, Rank.R_7),
    HEARTS_8        (Suit.HEARTS, Rank.R_8),
    HEARTS_9        (Suit.HEARTS, Rank.R_9),
    HEARTS_10       (Suit.HEARTS, Rank.R_10),
    HEARTS_JACK     (Suit.HEARTS, Rank.JACK),
    HEARTS_QUEEN    (Suit.HEARTS, Rank.QUEEN),
    HEARTS_KING     (Suit.HEARTS, Rank.KING),
    HEARTS_ACE      (Suit.HEARTS, Rank.ACE),

    DUMMY           (Suit.NO_TRUMP, Rank.R_7);

    public static final Card[] CARDS = new Card[Card.values().length - 2];

    public static final Card FIRST = SPADES_7;

    public static final Card LAST = HEARTS_ACE;

    private Card(Suit suit, Rank rank){
        this.suit = suit;
        this.rank = rank;
        // Field initializers run before the constructor body, so index already holds ordinal minus
        // one here; only NONE (-1) and DUMMY (32) fall outside 0..31.
        isValidCard = this.index >= 0 && this.index < 32;
        isDummyCard = !isValidCard;
    }

    public final Card next(){
        // NONE steps to the first card, since -1 + 1 is 0; HEARTS_ACE and DUMMY both step to
        // DUMMY.
        return (index + 1 >= CARDS.length) ? DUMMY : CARDS[index + 1];
    }

    public final Card next(int step){
        if(index + step > CARDS.length -1) return DUMMY;
        return CARDS[index + step];
    }

    public final Card prev(){
        // DUMMY (index 32) steps back to HEARTS_ACE; the first card and NONE step to NONE.
        return index > 0 ? CARDS[index - 1] : NONE;
    }

    public final Card prev(int step){
        if(index - step < 0) return NONE;
        return CARDS[index - step];
    }

    public final Rank rank;

    public final Suit suit;

    public final boolean isValidCard;

    public final boolean isDummyCard;

    public final int index = this.ordinal() - 1;

    public static final Card get(Suit suit, Rank rank){
        // Example: suit index 1 and rank index 2 give card index 10, the third card of the second
        // suit block.
        return fromIndex((suit.index << 3) + rank.index);
    }

    public static final Card fromIndex(int index){
        return
                index >= 0 ?
                        index <= CARDS.length - 1 ? CARDS[index] : DUMMY
                        : NONE;
    }

    static {
        Card[] cs = Card.values();
        // Starts at ordinal 1 to skip NONE and copies 32 values, so DUMMY is left out.
        System.arraycopy(cs, 1, CARDS, 0, CARDS.length);
    }
}
