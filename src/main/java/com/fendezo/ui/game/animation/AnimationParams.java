/*
 * Constants for moving cards: pixel padding around each image and the fade-out alpha range.
 */
package com.fendezo.ui.game.animation;

public class AnimationParams {

	public static final int PADDING = 1;
	public static final float FROM_ALPHA = 1.0f;
	public static final float TO_ALPHA = 0.0f;

	private AnimationParams() {
	}
}
