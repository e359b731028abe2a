/*
 * Getter-only view of the current deal: its context, each player's state, the cards, contract,
 * discard, declarer and whist count, plus tricks looked up by number.
 */
package com.fendezo.core.game.interfaces;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Deal;
import com.fendezo.core.base.Trick;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.PlayerType;

public interface GameState {
    GameContext getGameContext();

    GamePlayerState getPlayerState(final PlayerType player);

    Deal getDeal();

    Bid getContract();

    CardSet getDiscard();

    GamePlayer getDeclarer();

    int getWhistCount();

    int getCurrentTrickNumber();

    Trick getTrickByNumber(final int number);
}
