/*
 * Defines the four suits plus the NONE and NO_TRUMP sentinels. index is ordinal minus one: SPADES
 * 0 to HEARTS 3, NONE -1 and NO_TRUMP 4, and only 0 to 3 count as valid suits. The helper methods
 * build CardSets or Suit arrays from those indexes. SuitSet keeps a bit per valid suit.
 */
package com.fendezo.core.cards;

/***
 * Масть
 */
public enum Suit {
    NONE {
        @Override
        public Card firstCard() {
            return Card.DUMMY;
        }

        @Override
        public Card lastCard() {
            return Card.NONE;
        }
    },

    SPADES {
        @Override
        public Card firstCard() {
            return Card.SPADES_7;
        }

        @Override
        public Card lastCard() {
            return Card.SPADES_ACE;
        }
    },

    CLUBS {
        @Override
        public Card firstCard() {
            return Card.CLUBS_7;
        }

        @Override
        public Card lastCard() {
            return Card.CLUBS_ACE;
        }
    },

    DIAMONDS {
        @Override
        public Card firstCard() {
            return Card.DIAMONDS_7;
        }

        @Override
        public Card lastCard() {
            return Card.DIAMONDS_ACE;
        }
    },

    HEARTS {
        @Override
        public Card firstCard() {
            return Card.HEARTS_7;
        }

        @Override
        public Card lastCard() {
            return Card.HEARTS_ACE;
        }
    },

    NO_TRUMP {
        @Override
        public Card firstCard() {
            return Card.DUMMY;
        }

        @Override
        public Card lastCard() {
            return Card.DUMMY;
        }
    };

    public abstract Card firstCard();

    public abstract Card lastCard();

    public Card card(Rank rank) {
        return Card.get(this, rank);
    }

    /**
     * Adds only the two named ranks, not those in between; first R_7 and last R_9 give just the 7
     * and the 9.
     */
    public CardSet cards(Rank first, Rank last) {
        CardSet cards = new CardSet();
        cards.add(this, first);
        cards.add(this, last);
        return cards;
    }

    public CardSet cardSet(Rank first, Rank last) {
        // Builds the same two-card set as cards, directly as a mask; R_7 (index 0) and R_9 (index
        // 2) give 0b101. A sentinel suit yields a copy of the empty set.
        return isValidSuit ? new CardSet(this, (short) ((1 << first.index) | (1 << last.index))) : CardSet.EMPTY.clone();
    }

    public CardSet range(Rank first, Rank last) {
        // Unlike cards, it includes every rank between the endpoints; R_8 to JACK gives 8, 9, 10
        // and jack. A sentinel suit or first above last gives an empty copy.
        return isValidSuit && first.index <= last.index ? new CardSet().addRange(Card.get(this, first), Card.get(this, last)) : CardSet.EMPTY.clone();
    }

    public final static Suit[] ALL = new Suit[]{NONE, SPADES, CLUBS, DIAMONDS, HEARTS, NO_TRUMP};
    public final static Suit[] SUITS = new Suit[]{SPADES, CLUBS, DIAMONDS, HEARTS};
    public final static Suit[] SUITS_REVERSED = new Suit[]{HEARTS, DIAMONDS, CLUBS, SPADES};
    public final static Suit[] TRUMPS = new Suit[]{SPADES, CLUBS, DIAMONDS, HEARTS, NO_TRUMP};
    public final static Suit[] TRUMPS_REVERSED = new Suit[]{NO_TRUMP, HEARTS, DIAMONDS, CLUBS, SPADES};
    public final static Suit FIRST = SPADES;
    public final static Suit LAST = HEARTS;
    private final static Suit[] EMPTY_ARRAY = new Suit[0];

    public final int index = ordinal() - 1;
    public final boolean isValidSuit = index >= 0 && index <= 3;

    public Suit nextTrump() {
        int i = index + 1;
        // Steps through TRUMPS by index: SPADES goes to CLUBS, HEARTS to NO_TRUMP, NONE to SPADES,
        // and NO_TRUMP has no next one, so it returns itself.
        return i < TRUMPS.length ? TRUMPS[i] : this;
    }

    public static Suit trumpFromIndex(int index) {
        if (index < 0)
            return NONE;
        // 0 to 4 map to SPADES through NO_TRUMP, and larger values throw
        // ArrayIndexOutOfBoundsException.
        return TRUMPS[index];
    }

    public static Suit[] rangeOfSuits(Suit suit) {
        if (!suit.isValidSuit)
            return EMPTY_ARRAY;
        // Length runs from the given suit through HEARTS; CLUBS (index 1) gives 3 - 1 + 1 = 3
        // entries: CLUBS, DIAMONDS, HEARTS.
        Suit[] suitList = new Suit[LAST.index - suit.index + 1];
        System.arraycopy(SUITS, suit.index, suitList, 0, suitList.length);
        return suitList;
    }


    /**
     * Bit mask of real suits by index; both add and contains ignore sentinel suits, so they are
     * never stored or reported.
     */
    public static final class SuitSet {
        private short mData;

        public boolean isEmpty() {
            return mData == 0;
        }

        public void add(Suit suit) {
            if (suit.isValidSuit) {
                mData = (short) (mData | (1 << suit.index));
            }
        }

        public void add(SuitSet set) {
            mData = (short) (mData | set.mData);
        }

        public void clear() {
            mData = 0;
        }

        public boolean contains(Suit suit) {
            return suit.isValidSuit && ((mData & (1 << suit.index)) > 0);
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append('[');
            int count = 0;
            // Walks SUITS in fixed order, so the output is sorted by suit, for example "[SPADES,
            // HEARTS]", and "[]" when empty.
            for (Suit suit : SUITS) {
                if (contains(suit)) {
                    if (count > 0) {
                        builder.append(", ");
                    }
                    builder.append(suit);
                    count++;
                }
            }
            builder.append(']');
            return builder.toString();
        }
    }
}
