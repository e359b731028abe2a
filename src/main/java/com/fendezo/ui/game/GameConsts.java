/*
 * Request codes for the activities GameActivity starts. Each is distinct, so onActivityResult can
 * tell which activity replied.
 */
package com.fendezo.ui.game;

final class GameConsts {
    static final int REQUEST_CODE_MENU = 1;
    static final int REQUEST_CODE_QUIT_GAME = 2;
    static final int REQUEST_CODE_NEW_GAME = 3;
    static final int REQUEST_CODE_USER_SETTINGS = 4;

    private GameConsts() {
    }
}
