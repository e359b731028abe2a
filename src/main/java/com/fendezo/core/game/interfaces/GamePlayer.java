/*
 * One seat in the game, computer or not, answering requests for a bid, contract, whist, discard,
 * card or agreement to a motion, and exposing its context, type and state.
 */
package com.fendezo.core.game.interfaces;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.PlayerType;

public interface GamePlayer {
    boolean isComputer();

    GameContext getGameContext();

    PlayerType getType();

    GamePlayerState getState();

    Bid pickBid();

    Bid pickContract();

    Whist pickWhist();

    CardSet pickDiscard();

    Card pickTurn();

    boolean agreeToMotion(final GamePlayer initiator, final int previousTrick);
}
