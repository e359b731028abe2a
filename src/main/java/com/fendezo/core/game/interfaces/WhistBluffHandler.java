/*
 * Keeps whist statistics keyed by an int id and deal number, recording defender and declarer
 * threats, with save and restore calls.
 */
package com.fendezo.core.game.interfaces;

import com.fendezo.core.base.Whist;

public interface WhistBluffHandler {
    void addStat(final int id, final int dealNumber, final Whist defenderThreat,
        final Whist declarerThreat);
    boolean isBluffStat(final int id);
    void saveStat();
    void restoreStat();
    void addDeal();
}
