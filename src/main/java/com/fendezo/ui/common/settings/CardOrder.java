/*
 * Two card-sorting directions, read from user settings by PrefSettings.getCardOrder.
 */
package com.fendezo.ui.common.settings;

public enum CardOrder {
    ASCENDING,
    DESCENDING,
}
