/*
 * Produces a Deal for a declarer from a starting trick count and step count.
 */
package com.fendezo.core.game.interfaces;

import com.fendezo.core.base.Deal;
import com.fendezo.core.game.PlayerType;

public interface DealFactory {
    Deal generateDeal(final PlayerType declarer, final int startTrickCount, final int stepCount);
}
