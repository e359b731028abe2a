/*
 * Keeps the history of a whole game: one `DealHistory` per deal number, with the most recently
 * added or restored one marked as current. Every event-recording call is forwarded to that current
 * deal. Scores live here as one `Scores.Builder` per player type, and so do per-player state
 * views. Queries return neutral defaults when there is no current deal. Event calls, by contrast,
 * dereference it directly, so `addDeal` or `deserializeDealHistory` with `current` set must come
 * first. Deal histories and scores are serialized and restored through separate method pairs.
 */
package com.fendezo.core.game.history;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Deal;
import com.fendezo.core.base.Trick;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.DealScore;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Scores;
import com.fendezo.core.game.Stage;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GamePlayerState;
import com.fendezo.core.game.interfaces.GameState;
import com.fendezo.core.game.interfaces.HistoryWriter;
import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class GameHistory implements HistoryWriter, GameState {
    private static final String DEAL = "Deal";
    private static final String TYPE = "Type";
    private static final String SCORES = "Scores";
    private static final String DATA = "Data";

    private final GameContext mGameContext;
    /**
     * Keyed by deal number; adding or restoring a deal whose number is already present replaces
     * the earlier entry.
     */
    private final Map<Integer, DealHistory> mDealHistoryList = new HashMap<>();
    /**
     * Created once and never replaced; each `PlayerState` looks up the current deal on every call,
     * so the same objects serve every deal.
     */
    private final Map<PlayerType, PlayerState> mPlayerStates = new EnumMap<>(PlayerType.class);
    /**
     * Filled for every player type in the constructor; `deserializeScores` may replace individual
     * builders.
     */
    private final Map<PlayerType, Scores.Builder> mScores = new EnumMap<>(PlayerType.class);
    private DealHistory mCurrentDealHistory;

    public GameHistory(GameContext gameContext) {
        mGameContext = gameContext;
        for (PlayerType pt : PlayerType.values()) {
            mPlayerStates.put(pt, new PlayerState(this, pt));
            mScores.put(pt, new Scores.Builder(pt, mGameContext));
        }
    }

    /**
     * Empties the deal histories and resets each score builder in place; the player-state objects
     * are kept.
     */
    public void clear() {
        mDealHistoryList.clear();
        mCurrentDealHistory = null;
        for (Scores.Builder builder : mScores.values()) {
            builder.clear();
        }
    }

    DealHistory getCurrentDealHistory() {
        return mCurrentDealHistory;
    }

    public Scores getScores(PlayerType playerType) {
        return mScores.get(playerType).getScores();
    }

    @Override
    public void addDeal(Deal deal) {
        // The new deal becomes current immediately, so all following events are recorded into it.
        mCurrentDealHistory = new DealHistory(mGameContext, deal);
        mDealHistoryList.put(deal.dealNumber, mCurrentDealHistory);
    }

    @Override
    public void restartDeal() {
        mCurrentDealHistory.restartDeal();
        // Scores were already added once the final stage passed its turn, so roll them back
        int cmp = mGameContext.getStage().compareTo(Stage.FINAL);
        // `&&` binds tighter than `||`: rollback happens when the stage is past `FINAL`, or is
        // `FINAL` with the step at or after `AFTER_TURN`. Example: stage `FINAL` with a step
        // before `AFTER_TURN` keeps the scores.
        if (cmp > 0 || cmp == 0 && mGameContext.getStep().compareTo(Stage.Step.AFTER_TURN) >= 0) {
            for (PlayerType pt : PlayerType.values()) {
                mScores.get(pt).discardLastScores();
            }
        }
    }

    @Override
    public void addBid(PlayerType playerType, Bid bid) {
        mCurrentDealHistory.addBid(playerType, bid);
    }

    @Override
    public void addDiscard(PlayerType playerType, CardSet discard) {
        mCurrentDealHistory.addDiscard(playerType, discard);
    }

    @Override
    public void cancelDiscard() {
        mCurrentDealHistory.cancelDiscard();
    }

    @Override
    public void addContract(PlayerType playerType, Bid bid) {
        mCurrentDealHistory.addContract(playerType, bid);
    }

    @Override
    public void addWhist(PlayerType playerType, Whist whist) {
        mCurrentDealHistory.addWhist(playerType, whist);
    }

    @Override
    public void startTrick(PlayerType playerType) {
        mCurrentDealHistory.startTrick(playerType);
    }

    @Override
    public void addTrickCard(PlayerType playerType, Card card) {
        mCurrentDealHistory.addTrickCard(playerType, card);
    }

    @Override
    public void endTrick() {
        mCurrentDealHistory.endTrick();
    }

    @Override
    public void addScore(DealScore dealScore) {
        // Three separate passes ensure that no builder's `afterAdd` runs until every player's
        // `beforeAdd` and `add` have run.
        PlayerType[] playerTypes = PlayerType.values();
        for (PlayerType playerType : playerTypes) {
            mScores.get(playerType).beforeAdd();
        }
        for (PlayerType playerType : playerTypes) {
            DealScore.PlayerScore playerScore = dealScore.getPlayerScore(playerType);
            mScores.get(playerType).add(playerScore);
        }
        for (PlayerType playerType : playerTypes) {
            mScores.get(playerType).afterAdd();
        }
    }

    @Override
    public Bid getContract() {
        // With no deal this gives `BID_NONE`, whereas a deal with no qualifying bid gives
        // `BID_PASS`.
        return mCurrentDealHistory != null ? mCurrentDealHistory.getContract() : Bid.BID_NONE;
    }

    @Override
    public CardSet getDiscard() {
        return mCurrentDealHistory != null ? mCurrentDealHistory.getDiscard() : CardSet.EMPTY.clone();
    }

    @Override
    public Trick getTrickByNumber(int trickNumber) {
        return mCurrentDealHistory != null ? mCurrentDealHistory.getTrickByNumber(trickNumber) : null;
    }

    @Override
    public int getWhistCount() {
        return mCurrentDealHistory != null ? mCurrentDealHistory.getWhistCount() : 0;
    }

    @Override
    public Deal getDeal() {
        return mCurrentDealHistory != null ? mCurrentDealHistory.getDeal() : null;
    }

    @Override
    public GamePlayer getDeclarer() {
        return mCurrentDealHistory != null ? mCurrentDealHistory.getDeclarer() : null;
    }

    @Override
    public int getCurrentTrickNumber() {
        return mCurrentDealHistory != null ? mCurrentDealHistory.getCurrentTrickNumber() : 0;
    }

    @Override
    public GameContext getGameContext() {
        return mGameContext;
    }

    @Override
    public GamePlayerState getPlayerState(PlayerType playerType) {
        return mPlayerStates.get(playerType);
    }

    /**
     * An unknown deal number produces an empty object rather than an error.
     */
    public void serializeDealHistory(GameWriter writer, int dealNumber) throws IOException {
        writer.beginObject();
        DealHistory dealHistory = mDealHistoryList.get(dealNumber);
        if (dealHistory != null) {
            // `DEAL` is written before `DATA` because `deserializeDealHistory` needs the deal to
            // build the history when it reaches `DATA`.
            writer.name(DEAL);
            dealHistory.getDeal().serialize(writer);
            writer.name(DATA);
            dealHistory.serialize(writer);
        }
        writer.endObject();
    }

    public void serializeScores(GameWriter writer) throws IOException {
        writer.beginObject();
        writer.name(SCORES);
        writer.beginArray();
        // `EnumMap` iterates in `PlayerType` declaration order, so the array's order is fixed.
        for (Map.Entry<PlayerType, Scores.Builder> scoresEntry : mScores.entrySet()) {
            writer.beginObject();
            writer.name(TYPE).value(scoresEntry.getKey());
            writer.name(DATA);
            scoresEntry.getValue().getScores().serialize(writer);
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
    }

    /**
     * `current` decides whether the restored deal also becomes the target of later events and
     * queries.
     */
    public void deserializeDealHistory(GameReader reader, boolean current) throws IOException {
        reader.beginObject();
        Deal deal = null;
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case DEAL:
                    deal = Deal.restore(reader);
                    break;
                case DATA:
                    // Throws when `DATA` precedes `DEAL`, since a history cannot be built without
                    // its deal.
                    if (deal == null) {
                        throw new RuntimeException("Deal was not yet specified");
                    }
                    DealHistory dealHistory = new DealHistory(mGameContext, deal);
                    dealHistory.deserialize(reader);
                    mDealHistoryList.put(deal.dealNumber, dealHistory);
                    if (current) {
                        mCurrentDealHistory = dealHistory;
                    }
                    // Remaining fields are skipped before the enclosing object is closed
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    public void deserializeScores(GameReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case SCORES:
                    reader.beginArray();
                    final PlayerType[] playerTypes = PlayerType.values();
                    while (reader.hasNext()) {
                        PlayerType playerType = null;
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case TYPE:
                                    playerType = reader.nextEnum(playerTypes);
                                    break;
                                case DATA:
                                    if (playerType == null) {
                                        throw new RuntimeException("Player type was not specified");
                                    }
                                    // Builds a fresh builder and fills its scores from the input,
                                    // replacing the old one. `PlayerState.getScores` sees the new
                                    // data because it looks the builder up on each call.
                                    Scores.Builder builder = new Scores.Builder(playerType, mGameContext);
                                    builder.getScores().deserialize(reader);
                                    mScores.put(playerType, builder);
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    /**
     * Returns a new `PortableDealHistory` over the current deal on each call, or `null` when there
     * is none.
     */
    public PortableDealHistory getLastDealHistory() {
        return mCurrentDealHistory != null ? new PortableDealHistory(this, mCurrentDealHistory) : null;
    }
}
