/*
 * Builds resource base names for card faces and suit symbols from fixed word tables for suits and
 * ranks. The arrays follow the order of Card.CARDS and Suit.SUITS, so an array index matches the
 * card or suit index.
 */
package com.fendezo.ui.common.resources;

import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;

import java.util.EnumMap;
import java.util.Map;

final class NameHelper {
	private final static Map<Suit, String> sSuitNames;
	private final static Map<Rank, String> sRankNames;
	
	static {
		sSuitNames = new EnumMap<Suit, String>(Suit.class);
		sSuitNames.put(Suit.SPADES, "spades");
		sSuitNames.put(Suit.CLUBS, "clubs");
		sSuitNames.put(Suit.DIAMONDS, "diamonds");
		sSuitNames.put(Suit.HEARTS, "hearts");

		sRankNames = new EnumMap<Rank, String>(Rank.class);
		sRankNames.put(Rank.R_7, "7");
		sRankNames.put(Rank.R_8, "8");
		sRankNames.put(Rank.R_9, "9");
		sRankNames.put(Rank.R_10, "10");
		sRankNames.put(Rank.JACK, "jack");
		sRankNames.put(Rank.QUEEN, "queen");
		sRankNames.put(Rank.KING, "king");
		sRankNames.put(Rank.ACE, "ace");
	}
	
	private NameHelper() {						
	}
	
	public static final String[] buildCardNames() {
		final int cardCount = Card.CARDS.length;
		String[] cardNames = new String[cardCount];
		for (int i = 0; i < cardCount; ++i) {
			final Card card = Card.CARDS[i];
			// E.g. a card with suit HEARTS and rank QUEEN becomes "card_hearts_queen"; a suit or
			// rank absent from the tables would appear as "null" in the name.
			cardNames[i] = String.format("card_%s_%s", sSuitNames.get(card.suit), sRankNames.get(card.rank));
        }
		return cardNames;
	}
	
	public static final String[] buildSuitNames() {
		final int suitCount = Suit.SUITS.length;
		
		String[] suitNames = new String[suitCount];
		for (int i = 0; i < suitCount; ++i) {
			final Suit suit = Suit.SUITS[i];
			// E.g. SPADES gives "suit_spades".
			suitNames[i] = String.format("suit_%s", sSuitNames.get(suit));
        }
		return suitNames;
	}
}
