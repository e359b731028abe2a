/*
 * Collects fixed UI values in nested holder classes: colors and text sizes grouped by screen, a
 * close button size, and size, padding and drawable ids for two dialog backgrounds. The only
 * derived values are each dialog's content rectangle, computed from its width, height, header
 * height and padding, so changing one of those moves the content area with it. Every holder has a
 * private constructor and only static fields, so the values are read directly and no instance is
 * made.
 */
package com.fendezo.ui.common;

import com.fendezo.R;

public final class ResourceConstants {

	private ResourceConstants() {

	}

	/**
	 * Integer color values grouped by screen; entries with equal values are still separate
	 * constants, so editing one leaves the others unchanged.
	 */
	public static final class Color {
		// Start screen

		public static final int START_SCREEN_BUTTONS = 0xff0f1c08;

		// New game

		public static final int NEW_GAME_POOL_CAPTION = 0xfff7db75;
		public static final int NEW_GAME_PLAYER = 0xfff7db75;
		public static final int NEW_GAME_AVATAR_CAPTION = 0xff96be10;
		public static final int NEW_GAME_BUTTON = 0xff17210b;
		public static final int NEW_GAME_TYPE = 0xff0f1c08;
		public static final int NEW_GAME_POOL_COUNT = 0xffffd97a;

		// Game

		public static final int POOL_BACKGROUND = 0xff004900;
		public static final int POOL_TEXT = 0xff000000;
		public static final int POOL_LINES = 0xffd1c21f;
		public static final int POOL_MOUNTAIN_BACKGROUND = 0xff005e00;
		public static final int POOL_TEXT_BACKGROUND = 0xff29731f;
		public static final int POOL_TEXT_OLD = 0xffa1b31f;
		public static final int POOL_TEXT_NEW = 0xffdf1514;
		public static final int POOL_WHIST_BACKGROUND = 0xff013300;
		public static final int GAME_TEXT = 0xfff7db75;
		public static final int GAME_MESSAGE = 0xff152e07;
		public static final int GAME_TRICK_COUNT = 0xff001c00;
		public static final int GAME_SELECTED_PLAYER = 0xffed3011;

		public static final int GAME_SELECT_BID_BUTTON = 0xff172e03;
		public static final int GAME_SELECT_BID_GALLERY = 0xfff7db75;
		public static final int GAME_SELECT_WHIST = 0xff172e03;

		// Tour

		public static final int TOUR_CASH = 0xffffd964;
		public static final int TOUR_CITY_NAME = 0xfff0cd73;
		public static final int TOUR_LEVEL_CAPTION = 0xffdfdb00;

		public static final int TOUR_BUTTON = 0xff001400;
		public static final int TOUR_LEVEL_DESCRIPTION = 0xfff9bf7a;
		public static final int TOUR_LEADERBOARD_BUTTON = 0xff000000;
		public static final int TOUR_AVATAR_CAPTION = 0xfff7db75;

		// Buy

		public static final int BUY_COINS_CAPTION = 0xffffffff;
		public static final int BUY_COINS_STROKE_BIG = 0xff96bf0b;
		public static final int BUY_COINS_STROKE_HUGE = 0xffe6352f;
		public static final int BUY_COINS_STROKE_OTHER = 0xff004411;
		public static final int BUY_COINS_BUTTON = 0xff002609;

		// Leaderboard

		public static final int LEADERBOARD_PLAYER = 0xffff0000;
		public static final int LEADERBOARD_ITEM = 0xff000000;

		private Color(){}
	}

	/**
	 * Float text sizes grouped by screen in the same order as Color; the unit is whatever the code
	 * applying them uses.
	 */
	public static final class TextSize {
		// Start screen

		public static final float START_SCREEN_BUTTONS = 45.0f;

		// New game

		public static final float NEW_GAME_POOL_CAPTION = 39.0f;
		public static final float NEW_GAME_AVATAR_NAME = 64.0f;
		public static final float NEW_GAME_AVATAR_CAPTION = 30.0f;
		public static final float NEW_GAME_BUTTON = 55.0f;
		public static final float NEW_GAME_TYPE = 38.0f;
		public static final float NEW_GAME_POOL_COUNT = 48.0f;

		// Game

		public static final float GAME_TRICK_COUNT = 30.0f;
		public static final float GAME_CARD_HELPER = 32.0f;
		public static final float GAME_SELECT_WHIST = 45.0f;
		public static final float GAME_SELECT_BID_GALLERY = 38.0f;
		public static final float GAME_SELECT_BID_BUTTON = 35.0f;
		public static final float GAME_MESSAGE = 25.0f;
		public static final float GAME_POOL = 32.0f;
		public static final float GAME_PLAYER_NAME = 35.0f;

		// Tour

		public static final float TOUR_CASH = 45.0f;
		public static final float TOUR_CITY_NAME = 32.0f;
		public static final float TOUR_LEVEL_CAPTION = 40.0f;

		public static final float TOUR_BUTTON = 55.0f;
		public static final float TOUR_AVATAR_CAPTION = 48.0f;
		public static final float TOUR_LEVEL_DESCRIPTION = 32.0f;
		public static final float TOUR_LEADERBOARD_BUTTON = 45.0f;

		// Buy

		public static final float BUY_COINS_TEXT = 70.0f;
		public static final float BUY_COINS_BUTTON = 52.0f;

		private TextSize(){}
	}

	/**
	 * Close button width, height and right and top offsets; width and height are equal, so the
	 * button is square.
	 */
	public static final class DialogGeneral {

		public static final int CLOSE_BUTTON_WIDTH = 58;
		public static final int CLOSE_BUTTON_HEIGHT = 58;

		public static final int CLOSE_BUTTON_OFFSET_RIGHT = 19;
		public static final int CLOSE_BUTTON_OFFSET_TOP = 12;

		private DialogGeneral(){}

	}

	/**
	 * Geometry and decoration of the help dialog frame; CONTENT_* values are derived from the four
	 * base numbers above them.
	 */
	public static class DialogHelpBackground {

		public final static int WIDTH = 1029;
		public final static int HEIGHT = 745;

		public final static int HEADER_HEIGHT = 83;
		public final static int PADDING = 25;

		/**
		 * Content sits below the header and inside the padding: 1029 wide minus 2 * 25 gives 979,
		 * and 745 high minus the 83 header and 25 bottom padding gives 637.
		 */
		public final static int CONTENT_LEFT = PADDING;
		public final static int CONTENT_TOP = HEADER_HEIGHT;
		public final static int CONTENT_WIDTH = WIDTH - 2 * PADDING;
		public final static int CONTENT_HEIGHT = HEIGHT - HEADER_HEIGHT - PADDING;

		/**
		 * Ids from the generated resource class; removing or renaming the drawable breaks
		 * compilation here.
		 */
		public final static int RESOURCE_ID = R.drawable.test_frame;
		public final static int TEXT_DECOR_RIGHT = R.drawable.game_rules_corner_text_decor;

		/**
		 * Stroke and gradient colors for the help text, kept beside the frame they are drawn on.
		 */
		public final static int TEXT_STROKE_1 = 0xff000000;
		public final static int TEXT_STROKE_2_START = 0xffffe1d4;
		public final static int TEXT_STROKE_2_END = 0xffffebe1;
		public final static int TEXT_STROKE_3 = 0xffe5352d;
		public final static int TEXT_GRADIENT_START = 0xffffaa00;
		public final static int TEXT_GRADIENT_END = 0xffff4b00;

		private DialogHelpBackground(){}

	}

	/**
	 * Uses the same scheme as the help dialog, with an extra decoration drawable of DECOR_HEIGHT.
	 */
	public static final class DialogMenuBackground {

		public final static int WIDTH = 747;
		public final static int DECOR_HEIGHT = 130;
		public final static int HEIGHT = 678;

		public final static int HEADER_HEIGHT = 85;
		public final static int PADDING = 25;

		public final static int CONTENT_LEFT = PADDING;
		public final static int CONTENT_TOP = HEADER_HEIGHT;
		/**
		 * With 747 wide and 25 padding the content is 697 wide; with 678 high, an 85 header and 25
		 * padding it is 568 high. DECOR_HEIGHT is not subtracted.
		 */
		public final static int CONTENT_WIDTH = WIDTH - 2 * PADDING;
		public final static int CONTENT_HEIGHT = HEIGHT - HEADER_HEIGHT - PADDING;

		public final static int RESOURCE_ID = R.drawable.dialog_background;
		public final static int DECOR_ID = R.drawable.cloud_decor;
		public final static int TEXT_DECOR_LEFT = R.drawable.corner_text_decor_left;
		public final static int TEXT_DECOR_RIGHT = R.drawable.corner_text_decor_right;

		public final static int TEXT_DECOR_ID = R.drawable.bubble;
		public final static int TEXT_DECOR_LEFT_OVERLAP = 50;
		public final static int TEXT_DECOR_RIGHT_OVERLAP = 45;

		private DialogMenuBackground(){}

	}
}
