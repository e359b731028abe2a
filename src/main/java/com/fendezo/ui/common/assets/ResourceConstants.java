/*
 * Holds the colours and text sizes used across screens, grouped into the nested Color and TextSize
 * classes, neither of which can be instantiated. Values are compile-time constants, so callers get
 * them inlined when compiled.
 */
package com.fendezo.ui.common.assets;

public final class ResourceConstants {

    private ResourceConstants() {
    }

    /**
     * Each value is a 32-bit ARGB int with alpha in the top byte. Every value here has alpha 0xFF,
     * so all of them are fully opaque.
     */
    public static final class Color {

        public static final int GAME_TRICK_COUNT = 0xFF001C00;

        /**
         * The same value also appears under GAME_SELECT_BID_GALLERY, GAME_CONFIRM_TEXT,
         * NEW_GAME_PLAYER, NEW_GAME_POOL_CAPTION and TOUR_AVATAR_CAPTION. They are separate
         * constants, so changing one leaves the others as they are.
         */
        public static final int GAME_TEXT = 0xffF7DB75;

        public static final int GAME_SELECTED_PLAYER = 0xffED3011;

        /**
         * Same value as GAME_SELECT_WHIST, but the two are independent constants.
         */
        public static final int GAME_SELECT_BID_BUTTON = 0xff172E03;

        public static final int GAME_SELECT_WHIST = 0xff172E03;

        public static final int GAME_SELECT_BID_GALLERY = 0xffF7DB75;

        public static final int GAME_CONFIRM_TEXT = 0xffF7DB75;

        public static final int GAME_MESSAGE = 0xff152E07;

        public static final int NEW_GAME_PLAYER = 0xffF7DB75;

        public static final int NEW_GAME_POOL_COUNT = 0xffffd97a;

        /**
         * Text colour of the back button that CommonHelper.addBackButton builds.
         */
        public static final int NEW_GAME_BUTTON = 0xff17210b;

        public static final int NEW_GAME_AVATAR_CAPTION = 0xff96be10;

        public static final int NEW_GAME_POOL_CAPTION = 0xffF7DB75;

        public static final int NEW_GAME_TYPE = 0xFF0F1C08;

        public static final int TOUR_BUTTON = 0xff001400;

        public static final int TOUR_CITY_NAME = 0xffF0CD73;

        public static final int TOUR_CASH = 0xffffd964;

        public static final int TOUR_AVATAR_CAPTION = 0xffF7DB75;

        public static final int TOUR_LEVEL_CAPTION  = 0xFFDFDB00;

        public static final int TOUR_LEVEL_DESCRIPTION  = 0xFFF9BF7A;

        private Color() {
        }

        // buy coins

        public static final int BUY_COINS_STROKE_OTHER = 0xff004411;

        public static final int BUY_COINS_STROKE_BIG = 0xff96bf0b;

        public static final int BUY_COINS_STROKE_HUGE = 0xffE6352F;

        public static final int BUY_COINS_CAPTION = 0xffffffff;

        public static final int BUY_COINS_BUTTON = 0xFF002609;

        // pool

        public static final int POOL_BACKGROUND = 0xFF004900;

        public static final int POOL_MOUNTAIN_BACKGROUND = 0xFF005E00;

        public static final int POOL_WHIST_BACKGROUND = 0xFF013300;

        public static final int POOL_LINES = 0xFFD1C21F;

        public static final int POOL_TEXT = 0xFF000000;

        public static final int POOL_TEXT_BACKGROUND = 0xFF29731F;

        public static final int POOL_TEXT_OLD = 0xFFA1B31F;

        public static final int POOL_TEXT_NEW = 0xFFDF1514;
    }

    /**
     * Float text sizes, grouped by screen like the colours.
     */
    public static final class TextSize {

        public static final float GAME_CONFIRM_TEXT = 38f;

        public static final float GAME_MESSAGE = 25f;

        // game bid selection

        public static final float GAME_SELECT_BID_BUTTON = 35f;

        public static final float GAME_SELECT_WHIST = 45f;

        public static final float GAME_SELECT_BID_GALLERY = 38f;

        // new game

        public static final float NEW_GAME_AVATAR_CAPTION = 30f;

        /**
         * Equals the 55 that CommonHelper.addBackButton passes as a literal. That code does not
         * read this constant, so changing this value leaves the back button as it is.
         */
        public static final float NEW_GAME_BUTTON = 55f;

        public static final float NEW_GAME_TYPE = 38f;

        public static final float NEW_GAME_POOL_COUNT = 48f;

        public static final float NEW_GAME_POOL_CAPTION = 39f;

        public static final float TOUR_BUTTON = 55f;

        public static final float TOUR_CITY_NAME = 32f;

        public static final float TOUR_CASH = 45f;

        public static final float TOUR_AVATAR_CAPTION = 48f;

        public static final float TOUR_LEVEL_CAPTION  = 40f;

        public static final float TOUR_LEVEL_DESCRIPTION  = 32f;

        public static final float GAME_POOL = 32f;

        // buy coins

        public static final float BUY_COINS_TEXT = 70f;

        public static final float BUY_COINS_TEXT_SMALL = 35f;

        public static final float BUY_COINS_BUTTON = 52f;

        private TextSize() {
        }
    }
}
