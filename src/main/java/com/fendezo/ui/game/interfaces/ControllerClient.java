/*
 * Action dispatcher that also reports its controller state as an int.
 */
package com.fendezo.ui.game.interfaces;

public interface ControllerClient extends ActionDispatcher {
  int getControllerState();
}
