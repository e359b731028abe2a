/*
 * Getter-only view of a player: seat type, dummy flag, latest bid, latest non-pass bid, latest
 * whist and scores.
 */
package com.fendezo.core.game.interfaces;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Scores;

public interface GamePlayerState {
    PlayerType getType();

    boolean isDummy();

    Bid getLastBid();

    Bid getLastNoPassBid();

    Whist getLastWhist();

    Scores getScores();
}
