/*
 * Serializable description of an offer shown to the player. It holds an action code, the contract,
 * the trick counts of the player and the declarer, a turn count, whether the player is the
 * declarer, and a flag for each of eleven indices. Every setter returns the object so a full offer
 * can be built in one chained expression.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.base.Bid;

import java.io.Serializable;

public class OfferData implements Serializable
{
	private static final long serialVersionUID = 8117894973371553883L;

	/**
	 * The fields start at 0, null or false until set.
	 */
	private int mAction;
	private Bid mContract;
	private int mPlayerTrickCount;
	private int mDeclarerTrickCount;
	private int mTurnCount;
	private boolean mPlayerIsDeclarer;
	/**
	 * Eleven flags, so valid indices are 0 to 10. Any other index throws
	 * ArrayIndexOutOfBoundsException in both the getter and the setter.
	 */
	private final boolean[] mMotionPossibility = new boolean[11];

	public int getAction()
	{
		return mAction;
	}

	public OfferData setAction(int action)
	{
		mAction = action;
		return this;
	}

	public Bid getContract()
	{
		return mContract;
	}

	public OfferData setContract(Bid contract)
	{
		mContract = contract;
		return this;
	}

	public int getPlayerTrickCount()
	{
		return mPlayerTrickCount;
	}

	public OfferData setPlayerTrickCount(int playerTrickCount)
	{
		mPlayerTrickCount = playerTrickCount;
		return this;
	}

	public int getDeclarerTrickCount()
	{
		return mDeclarerTrickCount;
	}

	public OfferData setDeclarerTrickCount(int declarerTrickCount)
	{
		mDeclarerTrickCount = declarerTrickCount;
		return this;
	}

	public int getTurnCount()
	{
		return mTurnCount;
	}

	public OfferData setTurnCount(int turnCount)
	{
		mTurnCount = turnCount;
		return this;
	}

	public boolean getPlayerIsDeclarer()
	{
		return mPlayerIsDeclarer;
	}

	public OfferData setPlayerIsDeclarer(boolean playerIsDeclarer)
	{
		this.mPlayerIsDeclarer = playerIsDeclarer;
		return this;
	}

	public boolean isMotionPossible(int index)
	{
		// Flags never set read as false.
		return mMotionPossibility[index];
	}

	public OfferData setMotionPossible(int index, boolean possible)
	{
		mMotionPossibility[index] = possible;
		return this;
	}
}
