package com.fendezo.ui.service;

/**
 * Holder of int constants only; the private constructor prevents instances.
 */
public final class GameMessageConstants {
    
    private GameMessageConstants() {
        super();
    }
    
    public static final int BOTTOM_TURN = 2131820593;
    public static final int CONCLUSION = 2131820626;
    public static final int GAME_OVER = 2131820664;
    public static final int GAME_OVER_DRAW = 2131820665;
    public static final int GAME_OVER_LOSE = 2131820666;
    public static final int GAME_OVER_WIN = 2131820667;
    public static final int LEFT_TURN = 2131820686;
    public static final int MAKE_TURN = 2131820703;
    public static final int MAKE_YOUR_CHOICE = 2131820704;
    public static final int POOL_LEFT_IN_THE_GAME = 2131820803;
    public static final int RIGHT_TURN = 2131820874;
    public static final int SELECT_BID = 2131820886;
    public static final int SELECT_CONTRACT = 2131820887;
    public static final int SELECT_DISCARD = 2131820888;
    
}
