/*
 * Keeps a short history of recent deals for each contract so that isBluffStat can flag a pattern.
 * Each record notes whether contract minus fact was at least 2, whether both whist answers were
 * PASS, and the deal number at the time. Contract values map to rows by subtracting 9, so only 9
 * and 10 fit the two rows. addDeal advances the counter that stamps the records, and saveStat with
 * restoreStat takes and rolls back a snapshot of both the records and the counter.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Whist;
import com.fendezo.core.game.interfaces.WhistBluffHandler;

public class WhistBluffHandlerImpl implements WhistBluffHandler {

	private static final int NElem = 5;
	private static final int Limit[] = {8, 15};
	private static final int ARRAY_OFFSET = 9;
	
	static final class Element {
		boolean Bluff;
		boolean Pass;
		int Number;
	}
	/**
	 * Each row has slots 0 to 5: slot 1 holds the newest record and older ones shift toward slot
	 * 5, while slot 0 is never written.
	 */
	private Element Statist[][];
	
	private int NDeal;
	private boolean copyPresent;
	private Element StatistCopy[][];
	private int NDealCopy;
	
	public WhistBluffHandlerImpl() {
		Statist = new Element[Limit.length][NElem + 1];
		for (int i = 0; i < Limit.length; i++)
			for (int j = 0; j <= NElem; j++)
				Statist[i][j] = new Element();
	}

	@Override
	public void addDeal() {
		NDeal++;
	}

	@Override
	public void addStat(int contract, int fact, Whist whist1, Whist whist2) {
		int index = contract - ARRAY_OFFSET;
		// Shifts slots 1–4 into slots 2–5, dropping the oldest record before a new one goes into
		// slot 1.
		System.arraycopy(Statist[index], 1, Statist[index], 2, NElem - 1);
		Statist[index][1] = new Element();
		Statist[index][1].Bluff = contract - fact >= 2;
		Statist[index][1].Pass = whist2 == Whist.PASS && whist1 == Whist.PASS;
		Statist[index][1].Number = NDeal;
	}

	// Index 1 holds the latest recorded deal, index 2 the one before it
	@Override
	public boolean isBluffStat(int contract) {
		int index = contract - ARRAY_OFFSET;
		// A record stamped 0 counts as empty, so records made before the first addDeal are
		// ignored.
		boolean _bluff = Statist[index][2].Number > 0 && Statist[index][2].Bluff;
		boolean _pass = _bluff && Statist[index][2].Pass;
		// A contract is flagged in three cases. First, when the newest record is a bluff with both
		// passes and lies within Limit deals (8 for contract 9, 15 for contract 10). Second, when
		// the two newest are both bluffs and the newest had both passes. Third, when the older
		// record was a bluff with both passes and the newest, still within the limit, is not a
		// bluff.
		return (Statist[index][1].Number > 0) && 
				Statist[index][1].Bluff && Statist[index][1].Pass &&
				(NDeal - Statist[index][1].Number <= Limit[index]) || 
				_bluff && Statist[index][1].Bluff && Statist[index][1].Pass ||
				_pass && !Statist[index][1].Bluff && (NDeal - Statist[index][1].Number <= Limit[index]);
	}
	
	@Override
	public void saveStat() {
		StatistCopy = copyStat(Statist);
		NDealCopy = NDeal;
		copyPresent = true;
	}

	@Override
	public void restoreStat() {
		// Before any saveStat, a restore does nothing; afterwards it can be repeated, because each
		// restore copies the snapshot again.
		if (!copyPresent)
			return;
		Statist = copyStat(StatistCopy);
		NDeal = NDealCopy;
	}

	private static Element[][] copyStat(Element[][] source) {
		Element[][] copy = new Element[source.length][];
		for (int i = 0; i < source.length; i++)
			copy[i] = source[i].clone();
		return copy;
	}
}
