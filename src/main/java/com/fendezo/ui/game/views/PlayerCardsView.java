/*
 * The player's hand view. Adding, bulk removal, replacing cards and cancelling all switch edit
 * mode off, and selectCards switches it on only when at least one card is requested. It also
 * exposes per-card views and a default animation point that depends on which side the player sits.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.interfaces.PlayerView;
import com.fendezo.ui.game.animation.AnimationInterfaces;
import com.fendezo.ui.service.data.PlayerTurnParams;

public class PlayerCardsView extends CardsView implements PlayerView, AnimationInterfaces.AnimationSourceProvider {

	public PlayerCardsView(Context context) {
		super(context, null);
	}
	
	public PlayerCardsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addCards(CardSet cards) {
		// Selection mode is dropped before the hand changes, so a pending selection never spans
		// the old and new cards.
		setEditMode(false);
		internalAddCards(cards);
	}

	public void removeCard(Card card, boolean openCards) {
		removeCard(card);
		setOpen(openCards);
	}
	
	@Override
	public void removeCards(CardSet cardsToRemove) {
		setEditMode(false);
		super.removeCards(cardsToRemove);
	}
	
	
	public void setCards(CardSet cards, boolean open) {
		setEditMode(false);
		setCards(cards);
		setOpen(open);
	}
	
	@Override
	public void selectCards(int count, PlayerTurnParams pp) {
		// A count of zero requests no selection, so the superclass selection logic is not invoked
		// at all.
		if (count == 0)
			setEditMode(false);
		else {
			setEditMode(true);
			super.selectCards(count, pp);
		}
	}
	
	public void cancelSelection() {
		setEditMode(false);
	}
	
	@Override
	public View getCardView(Card card) {
		return getViewForACard(card);
	}
	
	// interface AnimationSourceProvider
	@Override
	public void getDefaultAnimationLocation(int[] loc) {
		// The point starts at this view's screen position and is then shifted by player side.
		// RIGHT moves it to the right edge. BOTTOM moves it to the bottom centre, e.g. a view at
		// (100,200) sized 300x80 gives (250,280). Any other type keeps the top-left corner.
		CommonHelper.getViewPosition(this, loc);
		switch (getPlayerType()) {
		case RIGHT:
			loc[0] += getWidth() / 1;
			break;
		case BOTTOM:
			loc[0] += getWidth() / 2;
			loc[1] += getHeight() / 1;
		}
	}
}
