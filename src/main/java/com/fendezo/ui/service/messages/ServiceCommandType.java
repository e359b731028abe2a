/*
 * Each ordinal is sent as Message.what, so reordering the constants changes the numbers in sent
 * messages.
 */
package com.fendezo.ui.service.messages;

public enum ServiceCommandType {
	INIT_GAME, INIT_GAME_FINISHED, LOAD_GAME, CREATE_GAME, RECREATE_GAME, CONTINUE_GAME, MAKE_TURN, USER_OFFER, COMPUTER_OFFER, REPLAY_DEAL, NEXT_DEAL
}
