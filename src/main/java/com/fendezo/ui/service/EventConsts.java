/*
 * Integer codes for game events: a three-way player result, then two separate sets of negative
 * codes for offers from the user and from the computer.
 */
package com.fendezo.ui.service;

public final class EventConsts {

    public static final int PLAYER_DRAW = -1;
    public static final int PLAYER_LOSES = 0;
    public static final int PLAYER_WINS = 1;

    public static final int USER_OFFER_NOT_AVAILABLE = -1;
    public static final int USER_OFFER_DECLINED = -2;
    public static final int USER_OFFER_ACCEPTED = -3;
    public static final int USER_OFFER_REQUEST_DATA = -4;
    public static final int USER_OFFER_SHOW = -5;

    /**
     * The computer-offer codes reuse -1 to -4, the same values as the user-offer codes, so a code
     * only means something together with the offer kind it belongs to.
     */
    public static final int COMPUTER_OFFER_SHOW = -1;
    public static final int COMPUTER_OFFER_CLOSE = -2;
    public static final int COMPUTER_OFFER_ACCEPT = -3;
    public static final int COMPUTER_OFFER_DECLINE = -4;

    private EventConsts() {
    }

}
