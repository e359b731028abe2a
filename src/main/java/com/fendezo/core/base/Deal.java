/*
 * Fixed record of one deal: each player's cards, the widow, the first hand, and the deal and round
 * numbers. Builder starts the widow as the whole deck and removes every hand set to it, so the
 * widow holds whatever no player was given. validate() returns a readable error or null when the
 * deal is valid. serialize() and restore() write and read an object whose Cards array holds
 * Type/Value entries with each hand as a long. restore() goes back through Builder, so the widow
 * is recomputed, not read.
 */
package com.fendezo.core.base;

import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.ConstantCardSet;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameRestorable;
import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public final class Deal implements GameRestorable<Deal> {
    public static final class Builder {
        /**
         * Package-private so the Deal constructor can read the collected state directly.
         */
        final Map<PlayerType, CardSet> mPlayersCards = new EnumMap<PlayerType, CardSet>(PlayerType.class);
        /**
         * Every set() removes that player's cards from here, so after three hands it holds the
         * leftover cards.
         */
        final CardSet mWidow = CardSet.ALL.clone();
        final PlayerType mHand1;
        final int mDealNumber;
        final int mRoundNumber;

        public Builder(PlayerType hand1, int dealNumber, int roundNumber) {
            mHand1 = hand1;
            mDealNumber = dealNumber;
            mRoundNumber = roundNumber;
        }

        public Builder set(PlayerType playerType, CardSet cardSet) {
            // Setting the same player twice throws. Cards shared between different players are not
            // rejected here; validate() reports them.
            if (mPlayersCards.get(playerType) != null) {
                throw new IllegalStateException("Player's cards can be set only one time");
            }
            mPlayersCards.put(playerType, cardSet);
            mWidow.remove(cardSet);
            return this;
        }

        public Builder set(PlayerType playerType, Card ... cards) {
            return set(playerType, new CardSet(cards));
        }

        public Builder setAllCards(Map<PlayerType, CardSet> cardsMap) {
            // On a builder that already has one of these players set, this throws on that entry.
            for (Map.Entry<PlayerType, CardSet> entry : cardsMap.entrySet()) {
                set(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public Deal build() {
            // Does not validate; call validate() on the result to check the deal.
            return new Deal(this);
        }
    }

    // region GameConstants
    private static final int VALID_PLAYER_COUNT = 3;
    private static final int VALID_CARD_COUNT = 10;
    private static final int VALID_WIDOW_COUNT = 2;
    // endregion

    private static final String CARDS = "Cards";
    private static final String HAND1 = "Hand1";
    private static final String DEAL_NUMBER = "DealNum";
    private static final String ROUND_NUMBER = "RoundNum";
    private static final String TYPE = "Type";
    private static final String VALUE = "Value";

    /**
     * Filled in the constructor with a ConstantCardSet made from each builder set.
     */
    private final Map<PlayerType, ConstantCardSet> mPlayersCards = new EnumMap<PlayerType, ConstantCardSet>(PlayerType.class);

    public final ConstantCardSet widow;
    public final PlayerType hand1;
    public final int dealNumber;
    public final int roundNumber;

    Deal(Builder builder) {
        for (Map.Entry<PlayerType, CardSet> entry : builder.mPlayersCards.entrySet()) {
            mPlayersCards.put(entry.getKey(), new ConstantCardSet(entry.getValue()));
        }
        this.widow = new ConstantCardSet(builder.mWidow);
        this.hand1 = builder.mHand1;
        this.dealNumber = builder.mDealNumber;
        this.roundNumber = builder.mRoundNumber;
    }

    public ConstantCardSet get(PlayerType playerType) {
        return mPlayersCards.get(playerType);
    }

    public String validate() {
        // Checked first, so a deal with a missing player reports only that error.
        if (mPlayersCards.size() != VALID_PLAYER_COUNT) {
            return String.format("Insufficient players (%d)", mPlayersCards.size());
        }
        CardSet cards = new CardSet();
        for (PlayerType playerType : mPlayersCards.keySet()) {
            ConstantCardSet playerCards = mPlayersCards.get(playerType);
            if (playerCards.count() != VALID_CARD_COUNT) {
                return String.format("Player %s has invalid number of cards: %d", playerType, playerCards.count());
            }
            cards.add(playerCards);
        }
        // Every player passed the 10-card check, so overlap shows up here: one shared card leaves
        // 29 distinct cards instead of 30.
        if (cards.count() != VALID_PLAYER_COUNT * VALID_CARD_COUNT) {
            return String.format("Cards are not unique (only %d unique cards)", cards.count());
        }
        if (hand1 == null) {
            return "First hand is not assigned";
        }
        // Checked last; only the first failing rule is reported.
        if (widow.count() != VALID_WIDOW_COUNT) {
            return String.format("Incorrect number of cards in a widow: %d", widow.count());
        }
        return null;
    }

    @Override
    public String toString() {
        String separator = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        for (PlayerType playerType : mPlayersCards.keySet()) {
            sb.append(String.format("%s: ", playerType));
            sb.append(get(playerType));
            sb.append(separator);
        }
        sb.append(String.format("First hand: %s", hand1));
        sb.append(separator);
        sb.append(String.format("Round: %s", roundNumber));
        // The validation line is added only when the deal is invalid. dealNumber is never printed.
        String validationString = validate();
        if (validationString != null) {
            sb.append(separator);
            sb.append(String.format("Validation: %s", validationString));
        }
        return sb.toString();
    }

    /**
     * Each array entry is an object whose Type must come before its Value. A Value with no pending
     * Type throws, and a later entry for the same type replaces an earlier one.
     */
    private static void readCards(GameReader reader, PlayerType[] types, Map<PlayerType, CardSet> cards) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            PlayerType type = null;
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case TYPE:
                        type = reader.nextEnum(types);
                        break;
                    case VALUE:
                        if (type != null) {
                            cards.put(type, new CardSet(reader.nextLong()));
                            // each value needs its own preceding type
                            type = null;
                        } else {
                            throw new RuntimeException("Error reading player cards");
                        }
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        }
        reader.endArray();
    }

    public static Deal restore(GameReader reader) throws IOException {
        // These defaults apply when a key is absent, for example when serialize() left out a null
        // hand1.
        PlayerType hand1 = PlayerType.RIGHT;
        int dealNumber = 0;
        int roundNumber = 0;
        Map<PlayerType, CardSet> cards = new EnumMap<PlayerType, CardSet>(PlayerType.class);
        PlayerType types[] = PlayerType.values();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case HAND1:
                    hand1 = reader.nextEnum(types);
                    break;
                case CARDS:
                    readCards(reader, types, cards);
                    break;
                case DEAL_NUMBER:
                    dealNumber = reader.nextInt();
                    break;
                case ROUND_NUMBER:
                    roundNumber = reader.nextInt();
                    break;
                // Unknown keys are skipped, so extra fields do not stop the restore.
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // The widow is not read from the stream; Builder rebuilds it from the restored hands.
        return new Builder(hand1, dealNumber, roundNumber)
                .setAllCards(cards)
                .build();
    }

    @Override
    public void serialize(GameWriter writer) throws IOException {
        writer.beginObject();
        writer.name(CARDS);
        writer.beginArray();
        // Every PlayerType is written. An absent player is written as 0L, so on restore it gets a
        // CardSet built from 0 instead of staying absent.
        for (PlayerType type : PlayerType.values()) {
            writer.beginObject();
            writer.name(TYPE).value(type);
            writer.name(VALUE);
            ConstantCardSet cardSet = mPlayersCards.get(type);
            if (cardSet != null) {
                writer.value(cardSet.toLong());
            } else {
                writer.value(0L);
            }
            writer.endObject();
        }
        writer.endArray();
        // A null hand1 is omitted, and restore then falls back to RIGHT.
        if (hand1 != null) {
            writer.name(HAND1).value(hand1.ordinal());
        }
        writer.name(DEAL_NUMBER).value(dealNumber);
        writer.name(ROUND_NUMBER).value(roundNumber);
        writer.endObject();
    }
}
