/*
 * Serializable carrier for one piece of deal history. It always has an integer type, and may also
 * hold a card set, one trick's data or the full portable deal history. Setters chain, and each
 * optional part stays null until it is set.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.ICardSet;
import com.fendezo.core.game.history.PortableDealHistory;

import java.io.Serializable;

public class HistoryData implements Serializable
{
	private static final long serialVersionUID = -797008941094575583L;

	public final int type;
	private CardSet mCardSet;
	private TrickData mTrickData;
	private PortableDealHistory mFullHistory;

	public HistoryData(int type)
	{
		this.type = type;
	}

	public CardSet getCardSet()
	{
		return mCardSet;
	}

	/**
	 * Null clears the cards. Otherwise a CardSet is created on first use and then refilled with
	 * replace, so later calls reuse the same instance.
	 */
	public HistoryData setCardSet(ICardSet cards)
	{
		if (cards == null)
		{
			mCardSet = null;
		} else
		{
			if (mCardSet == null)
				mCardSet = new CardSet();
			mCardSet.replace(cards);
		}
		return this;
	}

	public TrickData getTrickData()
	{
		return mTrickData;
	}

	public HistoryData setTrickData(TrickData trickData)
	{
		this.mTrickData = trickData;
		return this;
	}

	public PortableDealHistory getFullHistory()
	{
		return mFullHistory;
	}

	public HistoryData setFullHistory(PortableDealHistory history)
	{
		mFullHistory = history;
		return this;
	}
}
