/*
 * Integer codes carried as message data: game results, history flags, and user and computer offer
 * values.
 */
package com.fendezo.ui.service.messages;

/**
 * Integer constants used as data of service messages.
 */
public final class EventConsts {

	public static final int PLAYER_LOSES = 0;
	public static final int PLAYER_WINS = 1;
	public static final int PLAYER_DRAW = -1;
	/**
	 * This is bit 24, above every HISTORY_* bit, so it can be ORed onto a history flag;
	 * HISTORY_WIDOW_AFTER_GAME is 2 | 0x1000000 = 0x1000002.
	 */
	public static final int AFTER_GAME_FLAG = 0x1000000;

	public static final int HISTORY_NOT_AVAILABLE = 1;
	public static final int HISTORY_WIDOW = 2;
	public static final int HISTORY_DISCARD = 4;
	public static final int HISTORY_LAST_TRICK = 8;
	public static final int HISTORY_FULL = 16;

	public static final int USER_OFFER_NOT_AVAILABLE = -1;
	public static final int USER_OFFER_DECLINED = -2;
	public static final int USER_OFFER_ACCEPTED = -3;
	public static final int USER_OFFER_REQUEST_DATA = -4;
	public static final int USER_OFFER_SHOW = -5;

	public static final int HISTORY_WIDOW_AFTER_GAME = HISTORY_WIDOW | AFTER_GAME_FLAG;
	public static final int HISTORY_DISCARD_AFTER_GAME = HISTORY_DISCARD | AFTER_GAME_FLAG;

	public static final int COMPUTER_OFFER_CLOSE = -2;
	public static final int COMPUTER_OFFER_SPECIFIC = -3;

	/**
	 * Several names share a value: NO_MORE_TRICKS, SHOW and ACCEPT all equal -1, and DECLINE and
	 * REST_TRICKS equal -2, so a receiver cannot tell these apart by value alone.
	 */
	public static final int COMPUTER_OFFER_NO_MORE_TRICKS = PLAYER_DRAW;
	public static final int COMPUTER_OFFER_SHOW = PLAYER_DRAW;

	public static final int COMPUTER_OFFER_ACCEPT = PLAYER_DRAW;
	public static final int COMPUTER_OFFER_DECLINE = COMPUTER_OFFER_CLOSE;
	public static final int COMPUTER_OFFER_REST_TRICKS = COMPUTER_OFFER_CLOSE;

	private EventConsts() {
		// to avoid instantiation
	}
}
