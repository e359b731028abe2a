/*
 * Rule checks for player choices. Contracts, bids and whists each pair a yes-or-no check with a
 * collection of allowed options, while a card turn and a discard have only the check.
 */
package com.fendezo.core.game.interfaces;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;

import java.util.Collection;

public interface GameReferee {
    // contracts / allowed lists
    boolean validContract(final Bid bid);
    Collection<Bid> validContracts();

    // bids / allowed lists
    boolean validBid(final Bid bid);
    Collection<Bid> validBids();

    // trick
    boolean validTurn(final Card card);

    // whist
    boolean validWhist(final Whist whist);
    Collection<Whist> validWhists();

    // discard
    boolean validDiscard(final CardSet discard);
}
