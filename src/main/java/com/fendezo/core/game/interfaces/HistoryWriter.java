/*
 * Records the course of a deal step by step: the deal itself, bids, discard, contract and whists,
 * trick cards bracketed by startTrick and endTrick, and the deal score. cancelDiscard and
 * restartDeal take no arguments and act on what was already recorded.
 */
package com.fendezo.core.game.interfaces;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Deal;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.DealScore;
import com.fendezo.core.game.PlayerType;

public interface HistoryWriter {
    void addDeal(final Deal deal);

    void addBid(final PlayerType player, final Bid bid);

    void addDiscard(final PlayerType player, final CardSet discard);

    void addContract(final PlayerType player, final Bid bid);

    void addWhist(final PlayerType player, final Whist whist);

    void startTrick(final PlayerType player);

    void endTrick();

    void addTrickCard(final PlayerType player, final Card card);

    void cancelDiscard();

    void restartDeal();

    void addScore(final DealScore score);
}
