/*
 * Holds a view's cards in an EnumSet, which forbids duplicates and iterates in enum order, and
 * also in a list of the same cards whose order shuffle can scramble; every add or remove updates
 * both together. The public add, remove and set methods notify the callback only when membership
 * really changed, and they clear the selection first. A separate selection list keeps cards oldest
 * first, capped at the max selection count. Each selection change reports per-card onSelectCard
 * calls followed by one onSelectionChanged.
 */
package com.elterel.view.card;

import android.view.View;

import com.elterel.common.CardContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

final class AbstractCardContainer<Card extends Enum<Card>> {
	public static interface Callback<Card> {
		void onCardsChanged(boolean animate, int newVisibility, boolean clearExisting);

		void onSelectCard(Card card, boolean selected);

		void onSelectionChanged();
	}

	private final CardContext<Card> mCardProvider;
	private final Callback<Card> mCallback;
	private final EnumSet<Card> mInternalCardSet;
	private final List<Card> mShuffledCardList = new ArrayList<Card>();
	/**
	 * Created lazily on first selection; null and empty both mean nothing is selected.
	 */
	private LinkedList<Card> mSelectionList;
	/**
	 * Starts at zero, so until it is set every added selection is evicted at once.
	 */
	private int mMaxSelectionCount;

	public AbstractCardContainer (CardContext<Card> cardProvider, Callback<Card> callback, Class<Card> cardType) {
		mCardProvider = cardProvider;
		mCallback = callback;
		mInternalCardSet = EnumSet.noneOf(cardType);
	}

	private boolean add(Card card) {
		if (mInternalCardSet.add(card)) {
			mShuffledCardList.add(card);
			return true;
		} else {
			return false;
		}
	}

	private boolean addAll(Card[] cardArray) {
		boolean changed = false;
		for (Card card : cardArray) {
			if (mInternalCardSet.add(card)) {
				mShuffledCardList.add(card);
				changed = true;
			}
		}
		return changed;
	}

	private boolean remove(Card card) {
		if (mInternalCardSet.remove(card)) {
			mShuffledCardList.remove(card);
			return true;
		} else {
			return false;
		}
	}

	private boolean removeAll(Card[] cardArray) {
		boolean changed = false;
		for (Card card : cardArray) {
			if (mInternalCardSet.remove(card)) {
				mShuffledCardList.remove(card);
				changed = true;
			}
		}
		return changed;
	}

	private boolean isEqual(Card[] cardArray) {
		if (mInternalCardSet.size() != cardArray.length) {
			return false;
		}
		for (Card card : cardArray) {
			if (!mInternalCardSet.contains(card)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rebuilds both collections from the array, but returns false without touching them when the
	 * array already holds exactly the current cards, e.g. [B, A] against a set of {A, B}.
	 */
	private boolean replace(Card[] cardArray) {
		if (isEqual(cardArray)) {
			return false;
		}
		mInternalCardSet.clear();
		mShuffledCardList.clear();
		for (Card card : cardArray) {
			mInternalCardSet.add(card);
			mShuffledCardList.add(card);
		}
		return true;
	}

	void shuffle() {
		Collections.shuffle(mShuffledCardList);
	}

	private Card[] newCardArray(int size) {
		return mCardProvider.newCardArray(size);
	}

	/**
	 * Concatenates each group's sorted run in the provider's group sequence; the array is sized to
	 * count(), so a card whose group is not in the sequence is never placed.
	 */
	public Card[] orderedArray() {
		Card[] cards = newCardArray(count());
		int index = 0;
		for (int group : mCardProvider.getGroupSequence()) {
			index += ofGroup(group, cards, index);
		}
		return cards;
	}

	public Card[] shuffledArray() {
		return mShuffledCardList.toArray(newCardArray(mShuffledCardList.size()));
	}

	public int count() {
		return mInternalCardSet.size();
	}

	/**
	 * Writes the group's cards, visited in enum order, into the array from offset, then sorts just
	 * that slice with the provider's comparator and returns how many were written; the array must
	 * have room past offset for the whole group.
	 */
	public int ofGroup(int group, Card[] array, final int offset) {
		int index = offset;
		for (final Card c : mInternalCardSet) {
			if (mCardProvider.getCardGroup(c) == group) {
				array[index++] = c;
			}
		}
		int size = index - offset;
		if (size > 0) {
			Arrays.sort(array, offset, index, mCardProvider.getCardComparator());
		}
		return size;
	}

	public boolean contains(Card card) {
		return mInternalCardSet.contains(card);
	}

	/**
	 * Any change to the card set drops the selection before the view rebuilds.
	 */
	private void onCardsChanged(final boolean animate, final int newVisibility, final boolean clearExisting) {
		clearSelection();
		mCallback.onCardsChanged(animate, newVisibility, clearExisting);
	}

	public void addCard(final Card card) {
		if (add(card)) {
			onCardsChanged(false, View.VISIBLE, false);
		}
	}

	public void addCards(final Card[] cardArray) {
		if (addAll(cardArray)) {
			onCardsChanged(false, View.VISIBLE, false);
		}
	}

	public void addCardHidden(final Card card) {
		if (add(card)) {
			onCardsChanged(true, View.INVISIBLE, false);
		}
	}

	public void addCardsHidden(final Card[] cardArray) {
		if (addAll(cardArray)) {
			onCardsChanged(true, View.INVISIBLE, false);
		}
	}

	public void removeCard(final Card card) {
		if (remove(card)) {
			onCardsChanged(true, View.VISIBLE, false);
		}
	}

	public void removeCards(final Card[] cardArray) {
		if (removeAll(cardArray)) {
			onCardsChanged(true, View.VISIBLE, false);
		}
	}

	/**
	 * When nothing changes, only the selection is cleared; a real replacement asks the callback to
	 * discard existing views.
	 */
	public void setCards(final Card[] cardArray) {
		if (replace(cardArray)) {
			onCardsChanged(false, View.VISIBLE, true);
		} else {
			clearSelection();
		}
	}

	/**
	 * The card is reported selected before the cap is applied, so with max 2 selecting A, B, C
	 * reports C selected and then A deselected, leaving B, C; with max 0 the new card is
	 * deselected straight away.
	 */
	public boolean addToSelection(Card card) {
		if (mSelectionList != null && mSelectionList.contains(card)) {
			return false;
		}

		if (mSelectionList == null) {
			mSelectionList = new LinkedList<Card>();
		}
		mSelectionList.add(card);
		mCallback.onSelectCard(card, true);
		while (mSelectionList.size() > mMaxSelectionCount) {
			internalRemove(mSelectionList.getFirst());
		}
		mCallback.onSelectionChanged();
		return true;
	}

	private boolean internalRemove(Card card) {
		if (mSelectionList != null && mSelectionList.remove(card)) {
			mCallback.onSelectCard(card, false);
			return true;
		} else {
			return false;
		}
	}

	public boolean removeFromSelection(Card card) {
		if (internalRemove(card)) {
			mCallback.onSelectionChanged();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Deselects each card before clearing the list, then reports a single change; an empty
	 * selection reports nothing.
	 */
	public void clearSelection() {
		if (mSelectionList != null && !mSelectionList.isEmpty()) {
			for (Card card : mSelectionList) {
				mCallback.onSelectCard(card, false);
			}
			mSelectionList.clear();
			mCallback.onSelectionChanged();
		}
	}

	public int getMaxSelectionCount() {
		return mMaxSelectionCount;
	}

	public void setMaxSelectionCount(final int maxSelectionCount) {
		mMaxSelectionCount = maxSelectionCount;
	}

	/**
	 * True only when the size equals the cap exactly, so with no list yet it is false.
	 */
	public boolean isSelectionFull() {
		return mSelectionList != null && mSelectionList.size() == mMaxSelectionCount;
	}

	/**
	 * Cards come back oldest first.
	 */
	public Card[] getSelection() {
		return (mSelectionList != null) ?
				mSelectionList.toArray(newCardArray(mSelectionList.size())) :
				newCardArray(0);
	}

	public boolean selectionContains(Card card) {
		return mSelectionList != null && mSelectionList.contains(card);
	}
}
