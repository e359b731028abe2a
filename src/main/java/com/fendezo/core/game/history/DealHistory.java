/*
 * Records one deal as an ordered list of typed events (bids, discard, contract, whists, trick
 * starts, card plays, trick ends) and answers state queries by scanning that list backward from
 * the newest item. Tricks are also kept as a parallel list of `Trick` objects, built card by card
 * between `startTrick` and `endTrick`, so trick lookups need no scan. `serialize` writes only the
 * event list. `deserialize` replays each event through the same add methods, which rebuilds the
 * trick list as a side effect. Several queries compare `ItemType` positions, treating declaration
 * order as the order of a deal's stages.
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
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GamePlayerState;
import com.fendezo.core.game.interfaces.GameState;
import com.fendezo.core.game.interfaces.HistoryWriter;
import com.fendezo.core.game.interfaces.OfferManager;
import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameSerializable;
import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class DealHistory implements HistoryWriter, GameState, GameSerializable {
    private static final String TYPE = "Type";
    private static final String PLAYER = "Player";
    private static final String DATA = "Data";

    /**
     * Declaration order matters: `cancelDiscard` and `getWhistCount` stop at items declared before
     * a given type, so reordering or inserting constants changes where they stop.
     */
    enum ItemType {
        BID,
        DISCARD,
        CONTRACT,
        WHIST,
        PLAY,
        FINAL,
        START_TRICK,
        END_TRICK
    }

    /**
     * `START_TRICK` and `END_TRICK` entries use this base type directly; `END_TRICK` is created
     * with a `null` player.
     */
    static class AbstractItem {
        final ItemType type;
        final PlayerType playerType;

        AbstractItem(ItemType type, PlayerType playerType) {
            this.type = type;
            this.playerType = playerType;
        }
    }

    /**
     * Serves both `BID` and `CONTRACT` entries, which differ only in `type`.
     */
    static final class BidItem extends AbstractItem {
        final Bid bid;

        BidItem(ItemType type, PlayerType playerType, Bid bid) {
            super(type, playerType);
            this.bid = bid;
        }
    }

    static final class DiscardItem extends AbstractItem {
        final CardSet discard;

        DiscardItem(PlayerType playerType, CardSet discard) {
            super(ItemType.DISCARD, playerType);
            this.discard = discard;
        }
    }

    static final class WhistItem extends AbstractItem {
        final Whist whist;

        WhistItem(PlayerType playerType, Whist whist) {
            super(ItemType.WHIST, playerType);
            this.whist = whist;
        }
    }

    static final class TrickItem extends AbstractItem {
        final Card card;

        TrickItem(PlayerType playerType, Card card) {
            super(ItemType.PLAY, playerType);
            this.card = card;
        }
    }

    private final GameContext mGameContext;
    private final Deal mDeal;
    private final List<AbstractItem> mItemList = new ArrayList<>();
    /**
     * Gets one entry per `startTrick`, so a trick's number is its position plus one; the 10 is
     * only the initial capacity.
     */
    private final List<Trick> mTrickList = new ArrayList<>(10);
    /**
     * Set by `startTrick` and cleared by `endTrick`; `addTrickCard` requires a started trick,
     * otherwise it dereferences `null`.
     */
    private Trick.Builder mCurrentTrickBuilder;

    public DealHistory(GameContext gameContext, Deal deal) {
        mGameContext = gameContext;
        mDeal = deal;
    }

    /**
     * Returns the live list itself, so changes made by a caller change this history.
     */
    List<AbstractItem> getPlainItemList() {
        return mItemList;
    }

    /**
     * Counts `CONTRACT` entries as bids too, so after a contract is declared this returns the
     * contract for that player. Example: items `BID(P,6♠)`, `CONTRACT(P,7♠)` give `7♠`. Returns
     * `BID_NONE` when the player has no entry.
     */
    public Bid lastBid(PlayerType playerType) {
        for (int i = mItemList.size() - 1; i >= 0; i--) {
            AbstractItem item = mItemList.get(i);
            if ((item.type == ItemType.BID || item.type == ItemType.CONTRACT) && item.playerType == playerType) {
                return ((BidItem)item).bid;
            }
        }
        return Bid.BID_NONE;
    }

    /**
     * Looks only at `BID` entries and skips passes. Example: `BID(P,6♠)`, then `BID(P,PASS)` gives
     * `6♠`; a player who only passed gets `BID_NONE`.
     */
    public Bid lastNoPassBid(PlayerType playerType) {
        for (int i = mItemList.size() - 1; i >= 0; i--) {
            AbstractItem item = mItemList.get(i);
            if (item.type == ItemType.BID && item.playerType == playerType) {
                BidItem bidItem = (BidItem)item;
                if (bidItem.bid != Bid.BID_PASS) {
                    return bidItem.bid;
                }
            }
        }
        return Bid.BID_NONE;
    }

    public Whist lastWhist(PlayerType playerType) {
        for (int i = mItemList.size() - 1; i >= 0; i--) {
            AbstractItem item = mItemList.get(i);
            if (item.type == ItemType.WHIST && item.playerType == playerType) {
                return ((WhistItem)item).whist;
            }
        }
        return Whist.NONE;
    }

    @Override
    public void addDeal(Deal deal) {
        // A `DealHistory` is bound to one deal when it is constructed; `GameHistory` creates a new
        // one for each deal instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public void restartDeal() {
        mItemList.clear();
        mTrickList.clear();
        mCurrentTrickBuilder = null;
        // The offer manager may be absent from the context, hence the `null` check before clearing
        // it.
        final OfferManager offerManager = mGameContext.getOfferManager();
        if (offerManager != null) {
            offerManager.clear();
        }
    }

    @Override
    public void addBid(PlayerType playerType, Bid bid) {
        mItemList.add(new BidItem(ItemType.BID, playerType, bid));
    }

    @Override
    public void addDiscard(PlayerType playerType, CardSet discard) {
        mItemList.add(new DiscardItem(playerType, discard));
    }

    @Override
    public void cancelDiscard() {
        // Drop items from the end up to and including the discard (or the first earlier-stage item)
        for (int i = mItemList.size() - 1; i >= 0; i--) {
            AbstractItem item = mItemList.get(i);
            mItemList.remove(i);
            // The item is removed before the check, so the stopping item itself is also gone.
            // Example: `[BID, BID, DISCARD, CONTRACT, WHIST]` loses `WHIST` and `CONTRACT`, then
            // `DISCARD`, and stops with `[BID, BID]`. With no discard, `[BID, CONTRACT]` loses
            // `CONTRACT`, then that `BID`.
            if (item.type == ItemType.DISCARD || item.type.compareTo(ItemType.DISCARD) < 0) {
                break;
            }
        }
    }

    @Override
    public void addContract(PlayerType playerType, Bid bid) {
        mItemList.add(new BidItem(ItemType.CONTRACT, playerType, bid));
    }

    @Override
    public void addWhist(PlayerType playerType, Whist whist) {
        mItemList.add(new WhistItem(playerType, whist));
    }

    @Override
    public void startTrick(PlayerType playerType) {
        mItemList.add(new AbstractItem(ItemType.START_TRICK, playerType));
        mCurrentTrickBuilder = new Trick.Builder(playerType);
        mTrickList.add(mCurrentTrickBuilder.getTrick());
    }

    @Override
    public void addTrickCard(PlayerType playerType, Card card) {
        mItemList.add(new TrickItem(playerType, card));
        mCurrentTrickBuilder.add(card);
    }

    @Override
    public void endTrick() {
        mItemList.add(new AbstractItem(ItemType.END_TRICK, null));
        mCurrentTrickBuilder = null;
    }

    @Override
    public void addScore(DealScore dealScore) {
        // Scores are kept per game by `GameHistory`, not per deal.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getWhistCount() {
        // Counts whist items recorded since the last item of an earlier stage
        int count = 0;
        for (int i = mItemList.size() - 1; i >= 0; i--) {
            AbstractItem item = mItemList.get(i);
            if (item.type == ItemType.WHIST) {
                count++;
            } else if (item.type.compareTo(ItemType.WHIST) < 0) {
                break;
            }
        }
        return count;
    }

    @Override
    public Deal getDeal() {
        return mDeal;
    }

    @Override
    public CardSet getDiscard() {
        for (int i = mItemList.size() - 1; i >= 0; i--) {
            final AbstractItem item = mItemList.get(i);
            if (item.type == ItemType.DISCARD) {
                // Returns a clone, so a caller that changes the result leaves the recorded discard
                // as it was; an empty clone is returned when no discard exists.
                return ((DiscardItem)item).discard.clone();
            }
        }
        return CardSet.EMPTY.clone();
    }

    @Override
    public Bid getContract() {
        for (int i = mItemList.size() - 1; i >= 0; i--) {
            final AbstractItem item = mItemList.get(i);
            if (item.type == ItemType.BID || item.type == ItemType.CONTRACT) {
                final BidItem bidItem = (BidItem)item;
                if (bidItem.bid != Bid.BID_PASS && bidItem.bid != Bid.BID_WITHOUT_3) {
                    return bidItem.bid;
                }
            }
        }
        return Bid.BID_PASS;
    }

    @Override
    public GamePlayer getDeclarer() {
        // Unlike `getContract`, this ignores `CONTRACT` entries and picks the player of the newest
        // qualifying `BID`. It returns `null` when every bid was a pass or `WITHOUT_3`.
        for (int i = mItemList.size() - 1; i >= 0; i--) {
            final AbstractItem item = mItemList.get(i);
            if (item.type == ItemType.BID) {
                final BidItem bidItem = (BidItem)item;
                if (bidItem.bid == Bid.BID_PASS || bidItem.bid == Bid.BID_WITHOUT_3) {
                    continue;
                }
                return mGameContext.getPlayer(bidItem.playerType);
            }
        }
        return null;
    }

    @Override
    public Trick getTrickByNumber(int trickNumber) {
        // Trick numbers start at 1; 0 or a negative number gives `null`, and a number above the
        // count of started tricks makes `ArrayList.get` throw.
        if (trickNumber > 0) {
            return mTrickList.get(trickNumber - 1);
        }
        return null;
    }

    @Override
    public int getCurrentTrickNumber() {
        // Counts started tricks, including one still in progress.
        return mTrickList.size();
    }

    @Override
    public GameContext getGameContext() {
        return mGameContext;
    }

    @Override
    public GamePlayerState getPlayerState(PlayerType playerType) {
        // Per-player state is provided by `GameHistory`, which owns the `PlayerState` objects.
        throw new UnsupportedOperationException();
    }

    @Override
    public void serialize(GameWriter writer) throws IOException {
        writer.beginArray();
        for (int i = 0; i < mItemList.size(); i++) {
            AbstractItem item = mItemList.get(i);
            writer.beginObject();
            writer.name(TYPE).value(item.type);
            // `END_TRICK` entries carry no player, so the `PLAYER` field is omitted for them.
            if (item.playerType != null) {
                writer.name(PLAYER).value(item.playerType);
            }
            // `START_TRICK`, `END_TRICK` and `FINAL` entries write no `DATA` field.
            switch (item.type) {
                case WHIST:
                    WhistItem whistItem = (WhistItem)item;
                    writer.name(DATA).value(whistItem.whist);
                    break;
                case DISCARD:
                    DiscardItem discardItem = (DiscardItem)item;
                    // The discard is stored as a `long` and rebuilt with `new CardSet(long)` in
                    // `deserialize`.
                    writer.name(DATA).value(discardItem.discard.toLong());
                    break;
                case BID:
                case CONTRACT:
                    BidItem bidItem = (BidItem)item;
                    writer.name(DATA).value(bidItem.bid);
                    break;
                case PLAY:
                    TrickItem trickItem = (TrickItem)item;
                    writer.name(DATA).value(trickItem.card);
                    break;
            }
            writer.endObject();
        }
        writer.endArray();
    }

    @Override
    public void deserialize(GameReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            ItemType itemType = null;
            PlayerType playerType = null;
            // Stays -1 for entries without `DATA`; only the types that read it need a real value.
            long data = -1;
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case TYPE: itemType = reader.nextEnum(ItemType.values()); break;
                    case PLAYER: playerType = reader.nextEnum(PlayerType.values()); break;
                    case DATA: data = reader.nextLong(); break;
                    default: reader.skipValue(); break;
                }
            }
            reader.endObject();
            if (itemType == null) {
                throw new RuntimeException("Item type was not specified");
            }
            // `DATA` is used as an index into the enum's `values()`, so the stored number is read
            // as the constant's position. No case covers `FINAL`, so such an entry adds nothing.
            switch (itemType) {
                case BID: addBid(playerType, Bid.values()[(int)data]); break;
                case DISCARD: addDiscard(playerType, new CardSet(data)); break;
                case CONTRACT: addContract(playerType, Bid.values()[(int)data]); break;
                case WHIST: addWhist(playerType, Whist.values()[(int)data]); break;
                // Replaying through `startTrick`, `addTrickCard` and `endTrick` rebuilds
                // `mTrickList` and the current builder exactly as live play would.
                case START_TRICK: startTrick(playerType); break;
                case PLAY: addTrickCard(playerType, Card.values()[(int)data]); break;
                case END_TRICK: endTrick(); break;
            }
        }
        reader.endArray();
    }
}
