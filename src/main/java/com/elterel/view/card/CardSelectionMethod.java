/*
 * Lists the three modes a player can use to select cards.
 */
package com.elterel.view.card;

public enum CardSelectionMethod { DOUBLE_CLICK, TABLE_CLICK, DRAG_AND_DROP }
