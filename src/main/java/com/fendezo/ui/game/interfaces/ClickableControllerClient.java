/*
 * Controller client that also takes a click and reports a boolean result.
 */
package com.fendezo.ui.game.interfaces;

public interface ClickableControllerClient extends ControllerClient {
  boolean controllerClick();
}
