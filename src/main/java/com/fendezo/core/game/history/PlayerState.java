/*
 * Read-only view of one player that asks `GameHistory` for the current deal on every call instead
 * of caching it, so one instance stays correct across deals and restores. Bid and whist queries
 * fall back to `BID_NONE` or `Whist.NONE` when no deal exists yet. Scores come from the game's
 * builder for this player type.
 */
package com.fendezo.core.game.history;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Scores;
import com.fendezo.core.game.interfaces.GamePlayerState;

final class PlayerState implements GamePlayerState {
    private final GameHistory mGameHistory;
    private final PlayerType mPlayerType;

    public PlayerState(GameHistory gameHistory, PlayerType playerType) {
        mGameHistory = gameHistory;
        mPlayerType = playerType;
    }

    @Override
    public PlayerType getType() {
        return mPlayerType;
    }

    @Override
    public Bid getLastBid() {
        DealHistory dealHistory = mGameHistory.getCurrentDealHistory();
        // With a contract declared, this returns the contract for its player, because `lastBid`
        // also counts `CONTRACT` entries.
        return dealHistory == null ? Bid.BID_NONE : dealHistory.lastBid(mPlayerType);
    }

    @Override
    public Bid getLastNoPassBid() {
        DealHistory dealHistory = mGameHistory.getCurrentDealHistory();
        return dealHistory == null ? Bid.BID_NONE : dealHistory.lastNoPassBid(mPlayerType);
    }

    @Override
    public Whist getLastWhist() {
        DealHistory dealHistory = mGameHistory.getCurrentDealHistory();
        return dealHistory == null ? Whist.NONE : dealHistory.lastWhist(mPlayerType);
    }

    @Override
    public Scores getScores() {
        return mGameHistory.getScores(mPlayerType);
    }

    @Override
    public boolean isDummy() {
        // Always `false` in this implementation.
        return false;
    }
}
