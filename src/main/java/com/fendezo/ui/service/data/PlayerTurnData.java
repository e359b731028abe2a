/*
 * Describes one player's turn: which player, a turn code and one kind of move, which may be a bid,
 * a whist, a card or an open flag, plus a card set. Setters chain so a turn can be described in
 * one expression.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.ICardSet;
import com.fendezo.core.game.PlayerType;

/**
 * Provides information about player's turn.
 */
public class PlayerTurnData
{
	public final PlayerType playerType;
	public final long turnCode;
	/**
	 * Public and mutable, unlike the other public fields.
	 */
	public boolean canSkipRound;
	private int mRaspasLevel;
	/**
	 * These defaults are the NONE values, not null, so readers can compare without null checks.
	 */
	private Bid mBid = Bid.BID_NONE;
	private Whist mWhist = Whist.NONE;
	private Card mCard = Card.NONE;
	private boolean mOpen;
	private final CardSet mCardSet;

	/**
	 * Placeholder with no player and turn code −1.
	 */
	public PlayerTurnData()
    {
        this.playerType = null;
        this.turnCode = -1;
        this.mCardSet = new CardSet();
    }

	public PlayerTurnData(PlayerType playerType, long turnCode)
	{
		this.playerType = playerType;
		this.turnCode = turnCode;
		this.mCardSet = new CardSet();
	}

	public int getRaspasLevel()
	{
		return mRaspasLevel;
	}

	public Bid getBid()
	{
		return mBid;
	}

	public PlayerTurnData setBid(Bid bid)
	{
		mBid = bid;
		// The one-argument form always resets the level to 0. Use the two-argument form to keep a
		// level.
		mRaspasLevel = 0;
		return this;
	}

	public PlayerTurnData setBid(Bid bid, int raspasLevel)
	{
		mBid = bid;
		mRaspasLevel = raspasLevel;
		return this;
	}

	public Whist getWhist()
	{
		return mWhist;
	}

	public PlayerTurnData setWhist(Whist whist)
	{
		mWhist = whist;
		return this;
	}

	public Card getCard()
	{
		return mCard;
	}

	public PlayerTurnData setCard(Card card)
	{
		mCard = card;
		return this;
	}

	public CardSet getCards()
	{
		return mCardSet;
	}

	public PlayerTurnData setCards(ICardSet cardSet)
	{
		// Refills the owned set, so getCards keeps returning the same instance.
		mCardSet.replace(cardSet);
		return this;
	}

	public boolean isOpen()
	{
		return mOpen;
	}

	public PlayerTurnData setOpen(boolean open)
	{
		mOpen = open;
		return this;
	}
}
