/*
 * Gives the string resource ids of the game's status messages short constant names: turn prompts,
 * bid, contract and discard prompts, game-over results and the remaining pool. Callers can use
 * these names instead of R.string entries. The private constructor prevents instances, so the
 * class serves only as a holder for these static ints.
 */
package com.fendezo.ui.service;

import com.fendezo.R;

public final class GameMessageConstants {
    
    private GameMessageConstants() {
        super();
    }
    
    public static final int BOTTOM_TURN = R.string.bottom_turn;
    public static final int CONCLUSION = R.string.conclusion;
    public static final int GAME_OVER = R.string.game_over;
    public static final int GAME_OVER_DRAW = R.string.game_over_draw;
    public static final int GAME_OVER_LOSE = R.string.game_over_lose;
    public static final int GAME_OVER_WIN = R.string.game_over_win;
    public static final int LEFT_TURN = R.string.left_turn;
    public static final int MAKE_TURN = R.string.make_turn;
    public static final int MAKE_YOUR_CHOICE = R.string.make_your_choice;
    public static final int POOL_LEFT_IN_THE_GAME = R.string.pool_left_in_the_game;
    public static final int RIGHT_TURN = R.string.right_turn;
    public static final int SELECT_BID = R.string.select_bid;
    public static final int SELECT_CONTRACT = R.string.select_contract;
    public static final int SELECT_DISCARD = R.string.select_discard;
    
}
