/*
 * Role a player holds in the deal, as returned by GameHelper.getPlayerStatus.
 */
package com.fendezo.core.game;

public enum PlayerStatus {
    NONE,
    DECLARER,
    WHIST,
    PASS,
    DUMMY
}
