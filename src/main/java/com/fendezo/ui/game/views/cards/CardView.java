/*
 * Abstract base for one player's hand of cards, built on AbstractCardView with the PrefCardContext
 * instance and a layout chosen by each subclass. The player type decides whether the hand is face
 * up and where it sits in the view. selectCards stores the turn code and the playable cards, which
 * getTurnCode and getValidCards later return. Once the type is BOTTOM, the setOpen override
 * ignores every request, so the hand stays open.
 */
package com.fendezo.ui.game.views.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.elterel.animation.AnimationProvider;
import com.elterel.view.card.AbstractCardView;
import com.elterel.view.card.CardLayout;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.interfaces.PlayerView;
import com.fendezo.ui.game.PrefCardContext;
import com.fendezo.ui.service.data.PlayerTurnParams;

import java.util.EnumSet;

/**
 * Displays a PlayerType's cards (horizontally or vertically)
 */
public abstract class CardView extends AbstractCardView<Card> implements PlayerView, AnimationProvider<Card> {

	private PlayerType mPlayerType = PlayerType.BOTTOM;
	private long mTurnCode;
	private CardSet mValidCards;

    public CardView(Context context, AttributeSet attr, int defStyle, CardLayout layout) {
        super(context, attr, defStyle, PrefCardContext.getInstance(), layout, Card.class);
    }

    @Override
    public void setOpen(boolean open) {
        // bottom cards always stay open
        if (mPlayerType != PlayerType.BOTTOM) {
            super.setOpen(open);
        }
    }

    @Override
    public PlayerType getPlayerType() {
    	return mPlayerType;
    }

    @Override
	public void setPlayerType(PlayerType playerType) {
        mPlayerType = playerType;
		// This calls super directly because the override above would ignore the request once
		// mPlayerType is already BOTTOM. Here BOTTOM opens the hand and every other type closes
		// it.
		super.setOpen(playerType == PlayerType.BOTTOM);
		// A type with no case here leaves the gravity as it was.
		switch (mPlayerType) {
			case LEFT:
				setGravity(Gravity.TOP | Gravity.LEFT);
				break;
			case BOTTOM:
				setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				break;
			case RIGHT:
				setGravity(Gravity.TOP | Gravity.RIGHT);
				break;
		}
	}

    public long getTurnCode() {
        return mTurnCode;
    }

    public CardSet getValidCards() {
        return mValidCards;
    }

    /**
     * Count 1 takes the valid cards from params. Count 2 treats the whole current hand as valid.
     * Any other count only updates the turn code.
     */
    public void selectCards(int count, PlayerTurnParams params) {
        mTurnCode = params.turnCode;
        switch (count) {
            case 1:
                mValidCards = params.getCards();
                // An empty valid set still gives an empty EnumSet, so the overload below always
                // receives a non-null collection.
                EnumSet<Card> cards = EnumSet.noneOf(Card.class);
                if (!mValidCards.isEmpty()) {
                    mValidCards.addToCollection(cards);
                }
                selectCards(count, cards);
                break;
            case 2:
                // The valid cards are taken from the hand as it is now, and null is passed to the
                // superclass overload instead of an explicit set.
                mValidCards = new CardSet(getCards());
                super.selectCards(count, null);
                break;
        }
    }

    public void setCards(CardSet cards, boolean open) {
        setEditMode(false);
        setCards(cards.listAsc());
        // For a BOTTOM hand this call is ignored, so the open flag only matters for the other
        // players.
        setOpen(open);
    }

    public void addCardsHidden(CardSet cards) {
    	addCardsHidden(cards.listAsc());
    }

    public void removeCards(CardSet cards) {
        removeCards(cards.listAsc());
    }

}
