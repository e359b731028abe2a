/*
 * Draws one card bitmap sized by CardManager, face up when the card is valid and face down
 * otherwise, with a disabled or selection overlay on top. setCard and select trigger a redraw; the
 * selection is cleared whenever the enabled state flips and cannot be set while disabled.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fendezo.core.cards.Card;
import com.fendezo.ui.common.CardManager;

public class SelectableCardView extends View {
	private Card mCard;
	private boolean mSelected;

	public SelectableCardView(Context context) {
		super(context);
		setWillNotCacheDrawing(true);
	}

	public Card getCard() {
		return mCard;
	}

	public void setCard(Card card) {
		// Reference comparison: only a different Card object causes a redraw.
		if (mCard != card) {
			mCard = card;
			invalidate();
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		if (isEnabled() != enabled) {
			// После изменения активности надо сбросить выделение.
			mSelected = false;
			super.setEnabled(enabled);
		}
	}

	/**
	 * Ignored while disabled, so a disabled card never shows as selected.
	 */
	public void select(boolean selected) {
		if (isEnabled()) {
			mSelected = selected;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int mWidth = CardManager.getCardWidth();
		int mHeight = CardManager.getCardHeight();
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		Bitmap image;
		if (mCard.isValidCard)
			image = CardManager.getCardBitmap(mCard);
		else
			image = CardManager.getCardFaceDown();
		canvas.drawBitmap(image, 0, 0, null);
		// The disabled overlay wins over the selection overlay.
		if (!isEnabled())
			canvas.drawBitmap(CardManager.getCardDisabled(), 0, 0, null);
		else if (mSelected)
			canvas.drawBitmap(CardManager.getCardSelection(), 0, 0, null);
	}
}
