/*
 * A LookOverPlay for misere, built with -1 and the counts newCount(1, 0) and newCount(-13, 0).
 */
package com.fendezo.core.library;

import com.fendezo.core.game.interfaces.ProgressNotifier;

/**
 * Калькулятор позиции в мизере.
 */
public final class LookOverMisere extends LookOverPlay {

    public LookOverMisere(ProgressNotifier stopSignal) {
        super(stopSignal, -1, LookOverUtils.newCount(1, 0), LookOverUtils.newCount(-13, 0));
    }
}
