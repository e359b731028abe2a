/*
 * Callback interface for stage-step notifications and a pre-game hook.
 */
package com.fendezo.core.game;

public interface GameListener {

    void notification(Stage stage, Stage.Step step);

    void beforeGame();

}
