/*
 * Receives integer progress updates and a separate stopCheck call.
 */
package com.fendezo.core.game.interfaces;

public interface ProgressNotifier {
    void onProgress(final int progress);
    void stopCheck();
}
