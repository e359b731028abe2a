/*
 * Compile-time switches for each log category. Each is ENABLED && true, so every switch is false
 * while ENABLED is false, and all turn on together when it is true.
 */
package com.fendezo.ui.common;

public final class Logging {

    private static final boolean ENABLED = false;

    // support logs

    public static final boolean CARD_MANAGER = ENABLED && true;

    // service logs

    public static final boolean SERVICE = ENABLED && true;

    // ui logs

    public static final boolean UI = ENABLED && true;
}
