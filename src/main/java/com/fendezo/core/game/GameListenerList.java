/*
 * Fans each GameListener callback out to every registered listener in insertion order; a listener
 * added twice is called twice.
 */
package com.fendezo.core.game;

import com.fendezo.core.game.interfaces.GameListener;

import java.util.LinkedList;
import java.util.List;

class GameListenerList implements GameListener {
    private final List<GameListener> mList = new LinkedList<GameListener>();

    public void add(GameListener listener) {
        mList.add(listener);
    }

    public void remove(GameListener listener) {
        // Removes only the first occurrence of a listener added more than once.
        mList.remove(listener);
    }

    @Override
    public void beforeGame() {
        for (GameListener listener : mList) listener.beforeGame();
    }

    @Override
    public void notification(Stage stage, Stage.Step step) {
        for (GameListener listener : mList) listener.notification(stage, step);
    }
}
