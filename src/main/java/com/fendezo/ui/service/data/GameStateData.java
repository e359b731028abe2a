/*
 * Holds the data for one game moment: the stage, the current player, the first hand, the
 * all-passes level, the contract and a per-player record of cards, bid, whist, trick count, open
 * flag and status. Setters return the object so calls can be chained while it is filled. Only the
 * skip flag is fixed at construction.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.PlayerStatus;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Stage;

/**
 * Provides data about current status of the game.
 */
public final class GameStateData {
    /**
     * Always three entries, indexed by PlayerType ordinal, so the enum must have no more than
     * three values in use.
     */
    private final PlayerStateData[] mPlayerStates;
    private final boolean mCanSkipGame;
    /**
     * These stay null, or 0 for the level, until their setters are called; readers must allow for
     * that.
     */
    private Stage mStage;
    private PlayerType mCurrentPlayer;
    private int mAllPassesLevel;
    private Bid mContract;
    private PlayerType mHand1;

    public GameStateData(boolean canSkipGame) {
        // Every slot is filled here, so getPlayerState never returns null for an ordinal from 0 to
        // 2.
        this.mPlayerStates = new PlayerStateData[3];
        for (int i = 0; i < mPlayerStates.length; i++)
            mPlayerStates[i] = new PlayerStateData();
        this.mCanSkipGame = canSkipGame;
    }

    public PlayerStateData getPlayerState(PlayerType playerType) {
        return mPlayerStates[playerType.ordinal()];
    }

    public Stage getStage() {
        return mStage;
    }

    public GameStateData setStage(Stage stage) {
        this.mStage = stage;
        return this;
    }

    public PlayerType getHand1() {
        return mHand1;
    }

    public GameStateData setHand1(PlayerType hand1) {
        this.mHand1 = hand1;
        return this;
    }

    public PlayerType getCurrentPlayer() {
        return mCurrentPlayer;
    }

    public GameStateData setCurrentPlayer(PlayerType currentPlayer) {
        this.mCurrentPlayer = currentPlayer;
        return this;
    }

    public int getAllPassesLevel() {
        return mAllPassesLevel;
    }

    public GameStateData setAllPassesLevel(int allPassesLevel) {
        this.mAllPassesLevel = allPassesLevel;
        return this;
    }

    public Bid getContract() {
        return mContract;
    }

    public GameStateData setContract(Bid contract) {
        this.mContract = contract;
        return this;
    }

    public boolean canSkipGame() {
        return mCanSkipGame;
    }

    /**
     * Per-player record. Its scalar fields start as null, 0 or false until set.
     */
    public static final class PlayerStateData {
        /**
         * Final and created once, so getCards always returns the same instance.
         */
        private final CardSet mCards;
        private Bid mBid;
        private Whist mWhist;
        private int mTrickCount;
        private boolean mOpen;
        private PlayerStatus mStatus;

        public PlayerStateData() {
            mCards = new CardSet();
        }

        public CardSet getCards() {
            return mCards;
        }

        public PlayerStateData setCards(CardSet cardSet) {
            // Fills the existing set with replace instead of swapping the reference. Any holder of
            // the getCards result sees the new cards.
            mCards.replace(cardSet);
            return this;
        }

        public Bid getBid() {
            return mBid;
        }

        public PlayerStateData setBid(Bid bid) {
            this.mBid = bid;
            return this;
        }

        public Whist getWhist() {
            return mWhist;
        }

        public PlayerStateData setWhist(Whist whist) {
            this.mWhist = whist;
            return this;
        }

        public int getTrickCount() {
            return mTrickCount;
        }

        public PlayerStateData setTrickCount(int trickCount) {
            this.mTrickCount = trickCount;
            return this;
        }

        public boolean isOpen() {
            return mOpen;
        }

        public PlayerStateData setOpen(boolean open) {
            this.mOpen = open;
            return this;
        }

        public PlayerStatus getStatus() {
            return mStatus;
        }

        public PlayerStateData setStatus(PlayerStatus status) {
            this.mStatus = status;
            return this;
        }
    }
}
