/*
 * Four bid-confirmation policies, read from user settings by PrefSettings.getConfirmBid.
 */
package com.fendezo.ui.common.settings;

public enum ConfirmBid {
    ALWAYS,
    EIGHT_AND_ABOVE,
    NEVER,
    SMART,
}
