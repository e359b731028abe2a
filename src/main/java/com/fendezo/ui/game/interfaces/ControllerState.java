/*
 * Bit flags for a state, combined with OR. contains is true only when every bit of x is set:
 * contains(3, 2) is true and contains(3, 6) is false.
 */
package com.fendezo.ui.game.interfaces;

public final class ControllerState {

  public static final int VISIBLE = 1;
  public static final int ENABLED = 2;
  public static final int AUTO_HIDE = 4;
  public static final int AUTO_CLICK = 8;
  public static final int NO_DELAY = 16;


  private ControllerState() {}

  public static boolean contains(int state, int x) {
    return (state & x) == x;
  }
}
