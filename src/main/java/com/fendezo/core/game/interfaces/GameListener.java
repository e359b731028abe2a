/*
 * Callbacks for listeners: one before the game, one carrying stage and step.
 */
package com.fendezo.core.game.interfaces;

import com.fendezo.core.game.Stage;

public interface GameListener {
    void beforeGame();
    void notification(final Stage stage, final Stage.Step step);
}
