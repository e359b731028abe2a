/*
 * Tells a player what it may do on a turn: the player and partner, a turn code, a card set, a
 * raspas level, whether offers are available, and either the valid bids or the valid whists. Bids
 * and whists share one int array, so a params object holds one list or the other. Each getter
 * rebuilds an EnumSet from the stored numbers.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.ICardSet;
import com.fendezo.core.game.PlayerType;

import java.util.Collection;
import java.util.EnumSet;

public class PlayerTurnParams {
    public final PlayerType playerType;
    public final PlayerType partnerType;
    public final long turnCode;
    /**
     * Public and also returned by getCards, so both give the same owned set.
     */
    public final CardSet mCardSet;
    /**
     * Holds bid index values or whist ordinals, whichever setter ran last. Call one of the two
     * setters before either getter, and read with the getter that matches it.
     */
    private int[] mData;
    private int mRaspasLevel;
    private boolean mOffersAvailable;

    public PlayerTurnParams(PlayerType playerType, PlayerType partnerType, long turnCode) {
        this.playerType = playerType;
        this.partnerType = partnerType;
        this.turnCode = turnCode;
        this.mCardSet = new CardSet();
    }

    public boolean areOffersAvailable() {
        return mOffersAvailable;
    }

    public PlayerTurnParams setOffersAvailable(boolean offersAvailable) {
        this.mOffersAvailable = offersAvailable;
        return this;
    }

    public int getRaspasLevel() {
        return mRaspasLevel;
    }

    public PlayerTurnParams setRaspasLevel(int raspasLevel) {
        this.mRaspasLevel = raspasLevel;
        return this;
    }

    public Collection<Bid> getValidBids() {
        EnumSet<Bid> bids = EnumSet.noneOf(Bid.class);
        // Each stored number is mapped back through Bid.BIDS. Example: bids stored as their index
        // fields [2, 5] come back as BIDS[2] and BIDS[5]. Repeated numbers collapse into one entry
        // of the set.
        for (int index : mData) {
            bids.add(Bid.BIDS[index]);
        }
        return bids;
    }

    public PlayerTurnParams setValidBids(Collection<Bid> bids) {
        // The array is sized to the collection and fully overwritten, so any earlier whist list is
        // discarded.
        mData = new int[bids.size()];
        int index = 0;
        for (Bid bid : bids) {
            mData[index++] = bid.index;
        }
        return this;
    }

    public Collection<Whist> getValidWhists() {
        EnumSet<Whist> whists = EnumSet.noneOf(Whist.class);
        for (int value : mData) {
            // Works as the inverse of setValidWhists because the stored numbers are ordinals.
            whists.add(Whist.values()[value]);
        }
        return whists;
    }

    public PlayerTurnParams setValidWhists(Collection<Whist> whists) {
        mData = new int[whists.size()];
        int index = 0;
        for (Whist whist : whists) {
            mData[index++] = whist.ordinal();
        }
        return this;
    }

    public CardSet getCards() {
        return mCardSet;
    }

    public PlayerTurnParams setCards(ICardSet cardSet) {
        mCardSet.replace(cardSet);
        return this;
    }
}
