/*
 * Defines the contract for card positioning strategies: repositionCards takes the card view, the
 * cell size and group shape from CardInfo, and the measure specs. It reports either the needed
 * size into outDimensions or new child positions through the setter, and callers pass null for the
 * one they do not want.
 */
package com.elterel.view.card;

import android.view.View;

public interface CardLayout {
	interface ViewPositionSetter {
		void setViewPosition(View view, int x, int y);
	}

	static final class Dimensions {
		public int width;
		public int height;
	}

	/**
	 * Cell size is fixed at construction; group count and largest group size are set by the card
	 * view before layout.
	 */
	static final class CardInfo {
		public final int cardWidth;
		public final int cardHeight;

		private int mGroupCount;
		private int mMaxGroupSize;

		public CardInfo(int cardWidth, int cardHeight) {
			this.cardWidth = cardWidth;
			this.cardHeight = cardHeight;
		}

		void set(int groupCount, int maxGroupSize) {
			mGroupCount = groupCount;
			mMaxGroupSize = maxGroupSize;
		}

		public int getGroupCount() {
			return mGroupCount;
		}

		public int getMaxGroupSize() {
			return mMaxGroupSize;
		}
	}

	/**
	 * Interface fields are implicitly static and final, so these ratios are shared by every
	 * implementation.
	 */
	float CARD_HORZ_OVERLAP_MIN = 0.25f;
	float CARD_HORZ_OVERLAP_MAX = 0.90f;
	float GROUP_HORZ_SPACING_MIN = 0.0f;
	float GROUP_HORZ_SPACING_MAX = 0.40f;
	float CARD_VERT_OVERLAP_MAX = 0.90f;
	float SELECTION_OFFSET = 0.25f;

	void repositionCards(
			AbstractCardView<?> cardView,
			CardInfo cardInfo,
			int widthSpec,
			int heightSpec,
			ViewPositionSetter setter,
			Dimensions outDimensions);
}
