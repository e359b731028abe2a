/*
 * Builds a Serializable snapshot of one deal: the first hand, each player's cards, the widow, each
 * player's scores with a trick count, and an ordered list of events. The package-private
 * constructor reads a GameHistory and a DealHistory once. It turns each recognised DealHistory
 * item into one of the nested item classes, then may append one offer entry. After that the object
 * only answers getters. Each entry carries an ItemType tag so readers can switch on it before
 * casting to the matching class.
 */
package com.fendezo.core.game.history;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Deal;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.ICardSet;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Scores;
import com.fendezo.core.game.TrickAgreement;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PortableDealHistory implements Serializable {
    /**
     * Tags for history entries. BID and CONTRACT share BidHistoryItem, while DISCARD, WHIST, CARD
     * and OFFER each have their own class.
     */
    public enum ItemType {
        BID ,
        DISCARD ,
        CONTRACT ,
        WHIST ,
        CARD ,
        OFFER
    }

    /**
     * Base of every entry: the tag to switch on and the seat that acted. The constructors are
     * package-private, so only this package creates entries.
     */
    public static abstract class BasicHistoryItem implements Serializable {
        public final ItemType type;
        public final PlayerType playerType;

        BasicHistoryItem(final ItemType type, final PlayerType player) {
            this.type = type;
            playerType = player;
        }

        private static final long serialVersionUID = -889390214800089200L;
    }

    public static class BidHistoryItem extends BasicHistoryItem {
        public final Bid bid;

        BidHistoryItem(final ItemType type, final PlayerType player, final Bid bid) {
            super(type, player);
            this.bid = bid;
        }

        private static final long serialVersionUID = 7235795086898992091L;
    }

    public static class DiscardHistoryItem extends BasicHistoryItem {
        /**
         * Returns the held set itself, not a copy.
         */
        public ICardSet getDiscard() {
            return mCardSet;
        }

        DiscardHistoryItem(final PlayerType player, final ICardSet discard) {
            super(ItemType.DISCARD, player);
            // mCardSet's initializer has already run when this body executes, so replace fills the
            // item's own set from the given discard.
            mCardSet.replace(discard);
        }

        private final CardSet mCardSet = new CardSet();

        private static final long serialVersionUID = 7825133141440406806L;
    }

    public static class WhistHistoryItem extends BasicHistoryItem {
        public final Whist whist;

        WhistHistoryItem(final PlayerType player, final Whist whist) {
            super(ItemType.WHIST, player);
            this.whist = whist;
        }

        private static final long serialVersionUID = -8210962777020201285L;
    }

    public static class CardHistoryItem extends BasicHistoryItem {
        public final Card card;

        CardHistoryItem(final PlayerType player, final Card card) {
            super(ItemType.CARD, player);
            this.card = card;
        }

        private static final long serialVersionUID = 363511660773210731L;
    }

    public static class OfferHistoryItem extends BasicHistoryItem {
        public final int count;

        OfferHistoryItem(final PlayerType player, final int count) {
            super(ItemType.OFFER, player);
            this.count = count;
        }

        private static final long serialVersionUID = 4931704155341367287L;
    }

    /**
     * Plain int values read out of a Scores object when the snapshot is built, plus the player's
     * trick count.
     */
    public static class OnePlayerScore implements Serializable {
        public final int pool;
        public final int mountain;
        public final int whistLeft;
        public final int whistRight;
        public final int total;
        public final int totalDelta;
        public final int trickCount;

        public OnePlayerScore(final Scores scores, final int trickCount) {
            pool = scores.pool();
            mountain = scores.mountain();
            whistLeft = scores.whistLeft();
            whistRight = scores.whistRight();
            total = scores.total();
            totalDelta = scores.whistDelta();
            this.trickCount = trickCount;
        }

        private static final long serialVersionUID = 316416833429919687L;
    }

    /**
     * Package-private, so snapshots are made inside the history package. The constructor does all
     * the work once, and the fields stay fixed afterwards.
     */
    PortableDealHistory(final GameHistory gameHistory, final DealHistory dealHistory) {
        mHand1 = dealHistory.getDeal().hand1;

        final GameContext gameContext = dealHistory.getGameContext();
        final Deal deal = dealHistory.getDeal();

        mWidow.replace(deal.widow);

        // One pass fills both per-player arrays at each value's ordinal. The arrays are sized by
        // PlayerType.COUNT, so that count must cover every ordinal or this loop throws.
        for (PlayerType player : PlayerType.values()) {
            final int ordinal = player.ordinal();
            mCardsByPlayer[ordinal] = new CardSet(deal.get(player));
            // Scores come from the game-wide history, while the trick count comes from the player
            // reached through the deal's own context.
            mScoresByPlayer[ordinal] = new OnePlayerScore(gameHistory.getScores(player),
                GameHelper.getTrickAccount(gameContext.getPlayer(player)));
        }

        // Entries keep the order of getPlainItemList. Dropped items shift later ones down, so a
        // converted entry's index can be lower than its source index.
        final List<DealHistory.AbstractItem> originalItems = dealHistory.getPlainItemList();
        final List<BasicHistoryItem> collection = new ArrayList<BasicHistoryItem>();
        for (int i = 0, size = originalItems.size(); i < size; ++i) {
            final DealHistory.AbstractItem item0 = originalItems.get(i);
            // There is no default branch, so an item of any type not listed adds nothing to the
            // snapshot.
            switch (item0.type) {
                case BID:
                    collection.add(new BidHistoryItem(ItemType.BID, item0.playerType,
                        ((DealHistory.BidItem)item0).bid));
                    break;
                case DISCARD:
                    collection.add(new DiscardHistoryItem(item0.playerType,
                        ((DealHistory.DiscardItem)item0).discard));
                    break;
                // A contract is also held in a DealHistory.BidItem. It is stored as a
                // BidHistoryItem tagged CONTRACT so readers can tell it from an ordinary bid.
                case CONTRACT:
                    final Bid bid = ((DealHistory.BidItem)item0).bid;
                    collection.add(new BidHistoryItem(ItemType.CONTRACT, item0.playerType, bid));
                    break;
                case WHIST:
                    collection.add(new WhistHistoryItem(item0.playerType,
                        ((DealHistory.WhistItem)item0).whist));
                    break;
                // PLAY becomes CARD, with one entry per TrickItem holding the card played.
                case PLAY:
                    collection.add(new CardHistoryItem(item0.playerType, ((DealHistory.TrickItem)item0).card));
                    break;
            }
        }

        // Only a non-null, accepted agreement adds an entry, and it always comes after every
        // converted item. The believer is a Hand, so it is mapped back to a player to get a
        // PlayerType.
        final TrickAgreement trickAgreement = gameContext.getOfferManager().getTrickAgreement();
        if (trickAgreement != null && trickAgreement.isAccepted()) {
            final GamePlayer player = GameHelper.getPlayerByHand(gameHistory, trickAgreement.getBeliever());
            collection.add(new OfferHistoryItem(player.getType(), trickAgreement.getBelieving()));
        }

        // Freezing the list into an array lets the count and index getters read it directly.
        mHistoryItems = collection.toArray(new BasicHistoryItem[collection.size()]);
    }

    public PlayerType getHand1() {
        return mHand1;
    }

    public ICardSet getDealCards(final PlayerType player) {
        // Indexed by ordinal, like getScore. Returns the stored set itself.
        return mCardsByPlayer[player.ordinal()];
    }

    public ICardSet getWidow() {
        return mWidow;
    }

    public OnePlayerScore getScore(final PlayerType player) {
        return mScoresByPlayer[player.ordinal()];
    }

    public int getHistoryItemCount() {
        return mHistoryItems.length;
    }

    public BasicHistoryItem getHistoryItem(final int index) {
        // Valid indexes run from 0 to getHistoryItemCount() minus 1. Anything else throws
        // ArrayIndexOutOfBoundsException.
        return mHistoryItems[index];
    }

    private final PlayerType mHand1;
    private final CardSet[] mCardsByPlayer = new CardSet[PlayerType.COUNT];
    private final CardSet mWidow = new CardSet();
    private final OnePlayerScore[] mScoresByPlayer = new OnePlayerScore[PlayerType.COUNT];
    private final BasicHistoryItem[] mHistoryItems;

    private static final long serialVersionUID = 7489986807163565045L;
}
