/*
 * Records one game's progress: deal and round counters, the current deal, and per-deal history of
 * bids, contracts, whists, discard and tricks. The package-private methods drive it: clear resets
 * everything, initializeNextDeal or setDeal installs a deal and wipes the history, and newTrick
 * and collectLastTrick advance trick by trick. The public add and query methods record and read
 * bids and whists. Bids and whists sit in PlayerStepList, which stores each entry both under its
 * player and in one shared chronological list, so queries can read the newest entry overall or per
 * player.
 */
package com.fendezo.core.game;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Deal;
import com.fendezo.core.base.ExtList;
import com.fendezo.core.base.Hand;
import com.fendezo.core.base.Trick;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class State implements Serializable {

    private static final long serialVersionUID = 1498846850289976167L;

    /**
     * Part codes for playedCards; ALL_PLAYED_CARDS holds all three (0, 1, 2), so passing it
     * collects the discard, the finished tricks and the current trick.
     */
    public static final int DISCARD = 0;
    public static final int TRICKS = 1;
    public static final int CURRENT_TRICK = 2;

    public static final int[] ALL_PLAYED_CARDS = new int[3];

    static {
        ALL_PLAYED_CARDS[1] = 1;
        ALL_PLAYED_CARDS[2] = 2;
    }

    /**
     * Every addBid call also lands in mContracts, so mContracts interleaves player bids with
     * addContract entries in call order.
     */
    private final PlayerStepList<Bid> mBids = new PlayerStepList<Bid>(Bid.BID_NONE);
    private final PlayerStepList<Bid> mContracts = new PlayerStepList<Bid>(Bid.BID_NONE);
    private final CardSet mDiscard = new CardSet();
    private final PlayerStepList<Whist> mWhists = new PlayerStepList<Whist>(Whist.NONE);
    final List<Trick> mTricks = new ArrayList<Trick>(10);

    private final Game mGame;

    State(Game game) {
        super();
        mGame = game;
    }

    /**
     * Wipes only per-deal history; the deal and round counters and mDeal survive, and clear resets
     * those as well.
     */
    private void clearHistory() {
        mBids.clear();
        mContracts.clear();
        mDiscard.clear();
        mWhists.clear();
        mTricks.clear();
        mCurrentTrick = null;
        mTrickAgreement = false;
        mBeliever = null;
        mBelieving = 0;
    }

    // current state

    int mDealNumber;
    int mRoundNumber;

    Deal mDeal;

    Trick mCurrentTrick;

    boolean mTrickAgreement;
    Hand mBeliever;
    int mBelieving;

    // methods

    void clear() {
        mDealNumber = 0;
        mRoundNumber = 0;

        mDeal = null;

        clearHistory();
    }

    void initializeNextDeal() {
        mDealNumber++;
        // The round number comes from the finished deal's contract, so it must be read before
        // clearHistory wipes mContracts; with no previous deal, the first hand is RIGHT.
        if (mDeal != null) {
            // Setting the round number.
            switch (contract()) {
            case BID_PASS:
                // A passed-out deal extends the run, capped at 100: round 4 becomes 5.
                mRoundNumber = Math.min(100, mRoundNumber + 1);
                break;
            case BID_MISERE:
            case BID_MISERE_NW:
                // Other contracts reset the round to 0 when remiseExitAllowed is set or the
                // checked referee value is zero; otherwise the round number carries over
                // unchanged.
                if (mGame.conventions.remiseExitAllowed || mGame.referee.ContractDelta() == 0)
                    mRoundNumber = 0;
                break;
            default:
                if (mGame.conventions.remiseExitAllowed || mGame.referee.Remise() == 0)
                    mRoundNumber = 0;
                break;
            }
            Player.Type hand1Type = mDeal.getHand1();
            // && binds tighter than ||, so the Rs3Time case needs the modulo test: under Rs3Time,
            // round 6 advances the first hand and round 4 keeps it; round 0 always advances it.
            boolean isRaspasRound = mRoundNumber == 0
                || mGame.conventions.raspasSliding == Conventions.RaspasSliding.RsSliding
                || mGame.conventions.raspasSliding == Conventions.RaspasSliding.Rs3Time
                    && mRoundNumber % 3 == 0;
            if (isRaspasRound)
                hand1Type = hand1Type.next();
            mDeal = Deal.generate(hand1Type, mGame.conventions.dealSharpness);
        } else {
            mDeal = Deal.generate(Player.Type.RIGHT, mGame.conventions.dealSharpness);
        }

        clearHistory();
    }

    void setDeal(Deal deal) {
        // The validity check runs only with assertions enabled; the deal and round counters are
        // left unchanged.
        assert(deal.isValid()) : String.format("The deal is not valid: %s", deal.validationResult());
        mDeal = deal;

        clearHistory();
    }

    Trick newTrick(Player.Type firstPlayer) {
        // Replaces the current trick; the previous one is kept in mTricks only if collectLastTrick
        // was called for it.
        return mCurrentTrick = new Trick(firstPlayer);
    }

    void collectLastTrick() {
        // Rejects adding the same trick twice, so each trick created by newTrick is collected at
        // most once.
        assert(mCurrentTrick != null && mTricks.lastIndexOf(mCurrentTrick) == -1);
        mTricks.add(mCurrentTrick);
    }

    // API

    public Bid contract() {
        // Scans newest first and skips BID_PASS and BID_WITHOUT_3, so the result is the latest
        // real contract; when there is none, for example after all passes, it yields BID_PASS.
        Iterator<Bid> it = mContracts.descendingIterator();
        while (it.hasNext()) {
            Bid bid = it.next();
            if (bid != Bid.BID_WITHOUT_3 && bid != Bid.BID_PASS)
                return bid;
        }
        return Bid.BID_PASS;
    }

    public Deal deal() {
        return mDeal;
    }

    public CardSet discard() {
        return mDiscard;
    }

    public Bid lastBid() {
        // Reads mContracts rather than mBids, so an addContract entry counts as the latest bid; it
        // yields BID_NONE when the list is empty.
        return mContracts.last();
    }

    public Bid lastBid(Player.Type type) {
        return mContracts.last(type);
    }

    public Bid lastNoPassBid(Player.Type type) {
        // Reads only this player's addBid entries, newest first; it yields BID_NONE if the player
        // made no bid or only passed.
        Iterator<Bid> it = mBids.descendingIterator(type);
        while (it.hasNext()) {
            Bid bid = it.next();
            if (bid != Bid.BID_PASS)
                return bid;
        }
        return Bid.BID_NONE;
    }

    public Card lastCard() {
        // Requires newTrick since the last history reset, because mCurrentTrick is null until
        // then.
        return mCurrentTrick.last();
    }

    public Whist lastWhist() {
        return mWhists.last();
    }

    public Whist lastWhist(Player.Type type) {
        return mWhists.last(type);
    }

    public Trick lastTrick() {
        int tricksCount = mTricks.size();
        return tricksCount > 0 ? mTricks.get(tricksCount - 1) : null;
    }

    public int whistCount() {
        return mWhists.count();
    }

    public void addBid(Player.Type type, Bid bid) {
        mBids.add(type, bid);
        mContracts.add(type, bid);
    }

    public void addContract(Player.Type type, Bid bid) {
        mContracts.add(type, bid);
    }

    public void addWhist(Player.Type type, Whist whist) {
        mWhists.add(type, whist);
    }

    /**
     * Unknown part codes are ignored, and an empty argument list gives an empty set.
     */
    public CardSet playedCards(int... parts) {
        CardSet result = new CardSet();
        for (int part : parts) {
            switch (part) {
            case DISCARD:
                result.add(mDiscard);
                break;
            case TRICKS:
                for (Trick trick : mTricks)
                    result.add(trick.toCardSet());
                break;
            case CURRENT_TRICK:
                if (mCurrentTrick != null)
                    result.add(mCurrentTrick.toCardSet());
                break;
            }
        }
        return result;
    }

    private static class PlayerStepList<T> implements Serializable {

        private static final long serialVersionUID = 7847176388542218575L;

        /**
         * The constructor fills this with an empty list for every Player.Type, so get(type) never
         * yields null for a valid type.
         */
        private final Map<Player.Type, ExtList<T>> mContainer =
            new EnumMap<Player.Type, ExtList<T>>(Player.Type.class);
        private final ExtList<T> mPlainList = new ExtList<T>();

        private final T mDefaultValue;

        public PlayerStepList(T defaultValue) {
            super();
            mDefaultValue = defaultValue;
            for (Player.Type type : Player.Type.values())
                mContainer.put(type, new ExtList<T>());
        }

        public void add(Player.Type type, T t) {
            mContainer.get(type).add(t);
            mPlainList.add(t);
        }

        public void clear() {
            for (Player.Type type : mContainer.keySet())
                mContainer.get(type).clear();
            mPlainList.clear();
        }

        public Iterator<T> descendingIterator() {
            return mPlainList.descendingIterator();
        }

        public Iterator<T> descendingIterator(Player.Type type) {
            return mContainer.get(type).descendingIterator();
        }

        public T last() {
            // Falls back to the default value given at construction, not null, when nothing was
            // added.
            return !mPlainList.isEmpty() ? mPlainList.getLast() : mDefaultValue;
        }

        public T last(Player.Type type) {
            ExtList<T> typedList = mContainer.get(type);
            return !typedList.isEmpty() ? typedList.getLast() : mDefaultValue;
        }

        public int count() {
            int result = 0;
            for (Player.Type type : mContainer.keySet())
                result += mContainer.get(type).size();
            return result;
        }

    }

}
