/*
 * Defines the kinds of card images that an art set can supply, each an AbstractResourceType with a
 * key, image names and a scaling mode. CARDS and SUITS get name arrays built in the static block
 * from suit and rank word maps. ALL lists all five types.
 */
package com.fendezo.ui.common.resources;

import com.elterel.resources.AbstractResourceType;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;

import java.util.EnumMap;
import java.util.Map;

public final class CardResourceType {

    private CardResourceType() {
    }

    public static final AbstractResourceType CARDS;

    public static final AbstractResourceType SUITS;

    /**
     * Declared above the static block, so Java initializes it first, and ALL sees it as non-null.
     */
    public static final AbstractResourceType SHIRT      = new AbstractResourceType("SHIRT", "cards_back", AbstractResourceType.SCALE_EXACTLY);

    public static final AbstractResourceType SELECTED   = new AbstractResourceType("SELECTED", "cards_selected", AbstractResourceType.SCALE_EXACTLY);

    public static final AbstractResourceType DISABLED   = new AbstractResourceType("DISABLED", "cards_disabled", AbstractResourceType.SCALE_EXACTLY);

    public static final AbstractResourceType[] ALL;

    static {
        final Map<Suit, String> suitEnumToDrawable = new EnumMap<Suit, String>(Suit.class);
        suitEnumToDrawable.put(Suit.SPADES, "spades");
        suitEnumToDrawable.put(Suit.CLUBS, "clubs");
        suitEnumToDrawable.put(Suit.DIAMONDS, "diamonds");
        suitEnumToDrawable.put(Suit.HEARTS, "hearts");

        final Map<Rank, String> rankEnumToDrawable = new EnumMap<Rank, String>(Rank.class);
        rankEnumToDrawable.put(Rank.R_7, "7");
        rankEnumToDrawable.put(Rank.R_8, "8");
        rankEnumToDrawable.put(Rank.R_9, "9");
        rankEnumToDrawable.put(Rank.R_10, "10");
        rankEnumToDrawable.put(Rank.JACK, "jack");
        rankEnumToDrawable.put(Rank.QUEEN, "queen");
        rankEnumToDrawable.put(Rank.KING, "king");
        rankEnumToDrawable.put(Rank.ACE, "ace");

        // Entry i names the image of Card.CARDS[i], with the suit word first and the rank word
        // second. For example, the queen of hearts becomes card_hearts_queen.
        CARDS = new AbstractResourceType("CARDS", buildCardNames("card_%s_%s", suitEnumToDrawable, rankEnumToDrawable), AbstractResourceType.SCALE_EXACTLY);
        // One name per entry of Suit.SUITS, such as suit_hearts. This type scales to a fixed
        // height, while the others scale exactly.
        SUITS = new AbstractResourceType("SUITS", buildSuitNames("suit_%s", suitEnumToDrawable), AbstractResourceType.SCALE_FIXED_HEIGHT);

        // CARDS and SUITS are assigned earlier in this block, so no entry is null.
        ALL = new AbstractResourceType[] { CARDS, SHIRT, SUITS, SELECTED, DISABLED };
    }

    private static final String[] buildCardNames(
            String format,
            Map<Suit, String> suitEnumToDrawable,
            Map<Rank, String> rankEnumToDrawable
    ) {
        // Sized and ordered by Card.CARDS, so a card's position there is also its position here.
        final String[] names = new String[Card.CARDS.length];
        for (int i = 0, len = names.length; i < len; i++) {
            final Card card = Card.CARDS[i];
            // A suit or rank missing from the maps yields null, which %s prints as "null" in the
            // name.
            names[i] = String.format(format, suitEnumToDrawable.get(card.suit), rankEnumToDrawable.get(card.rank));
        }
        return names;
    }

    private static final String[] buildSuitNames(
            String format,
            Map<Suit, String> suitEnumToDrawable
    ) {
        final String[] names = new String[Suit.SUITS.length];
        for (int i = 0, len = names.length; i < len; i++) {
            // Position i follows Suit.SUITS, not the order in which the map was filled.
            names[i] = String.format(format, suitEnumToDrawable.get(Suit.SUITS[i]));
        }
        return names;
    }
}
