/*
 * Displays the cards of an AbstractCardContainer as one SelectableCardView child per card, tracked
 * in mCardViews, and turns the container's change and selection callbacks into view updates.
 * updateCards drops views of removed cards, creates or reuses views, and fills their layout params
 * with row, column and index. The CardLayout then computes positions during measure or, for
 * animated moves, directly with this view as the position setter. When open, cards show face up by
 * group in the provider's group sequence; when closed they form one row in shuffled order with no
 * face. selectCards enters an edit mode with a selection cap, touches go to a CardSelectionHandler
 * for the chosen method, and applyCardSelection hands a full selection to the listener.
 */
package com.elterel.view.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.elterel.R;
import com.elterel.animation.AnimationProvider;
import com.elterel.common.CardContext;
import com.elterel.layout.AbstractGameLayout;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractCardView<Card extends Enum<Card>> extends ViewGroup implements AnimationProvider<Card>, CardLayout.ViewPositionSetter, AbstractCardContainer.Callback<Card> {
	public interface SelectionListener<Card extends Enum<Card>> {
		public static final int DRAG_STATE_STARTING = 1;
		public static final int DRAG_STATE_MOVING = 2;
		public static final int DRAG_STATE_ENDING = 3;

		void onSelectionChanged(AbstractCardView<Card> cardView);
		void onCardsSelected(AbstractCardView<Card> cardView, Card[] cards);
		void onCardDrag(AbstractCardView<Card> cardView, Card card, int x, int y, int state);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Set from the container's onSelectCard callback.
		 */
		boolean isSelected;

		/**
		 * Filled by addCardsToLayout: row is the visible group, col the position inside it, index
		 * the position across all cards; the reversed values count from the end.
		 */
		int row, col, index;
		int reversedCol;
		int reversedIndex;
		boolean groupBreak;

		/**
		 * Position used by onLayout and as the start point of move animations.
		 */
		int x, y;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int w, int h) {
			super(w, h);
	    }
	}

	private static final boolean DEBUG = false;

	private final CardLayout.Dimensions mDimensions = new CardLayout.Dimensions();
	protected final CardContext<Card> mCardProvider;
	private final AbstractCardContainer<Card> mCards;
	private final CardLayout mLayout;
	private final Map<Card, SelectableCardView<Card>> mCardViews;
	private SelectionListener<Card> mSelectionListener;
	private int mGravity;

	private boolean mOpen;
	private boolean mEditMode;
	private final CardLayout.CardInfo mCardInfo;

	private int mAnimationDuration;
	private CardSelectionHandler<Card> mCardSelectionHandler;
	private CardSelectionMethod mCardSelectionMethod;

	public AbstractCardView (Context context, AttributeSet attrs, int defStyle, CardContext<Card> cardProvider, CardLayout layout, Class<Card> cardType) {
		super(context, attrs, defStyle);

		mCardProvider = cardProvider;
		mCards = new AbstractCardContainer<Card>(cardProvider, this, cardType);
		mLayout = layout;

		mCardViews = new EnumMap<Card, SelectableCardView<Card>>(cardType);

		// The cell is two pixels larger than the card in each direction, matching the one-pixel
		// padding every card view gets in newCardView.
		mCardInfo = new CardLayout.CardInfo(cardProvider.getCardWidth() + 2, cardProvider.getCardHeight() + 2);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractCardView, defStyle, 0);

		// Defaults to 0, which matches none of the cases in getDefaultAnimationLocation.
		mGravity = a.getInt(R.styleable.AbstractCardView_gravity, 0);

		a.recycle();
	}


	public int getGravity() {
		return mGravity;
	}

	public void setGravity(final int gravity) {
		if (mGravity == gravity) {
			return;
		}

		mGravity = gravity;
		requestLayout();
		invalidate();
	}

	public int getHorizontalGravity() {
		return mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	public int getVerticalGravity() {
		return mGravity & Gravity.VERTICAL_GRAVITY_MASK;
	}


	/**
	 * Children are measured first so the layout can use their sizes; the layout then writes this
	 * view's size into mDimensions, with no setter, so nothing animates.
	 */
	@Override
	protected void onMeasure(final int widthSpec, final int heightSpec) {
		for (int c = 0, N = getChildCount(); c < N; c++) {
			measureChild(getChildAt(c), widthSpec, heightSpec);
		}

		mLayout.repositionCards(this, mCardInfo, widthSpec, heightSpec, null, mDimensions);
		setMeasuredDimension(mDimensions.width, mDimensions.height);
	}


	/**
	 * Only animates: the view is drawn from its old spot, offset by dx, dy from the new one, and
	 * slides to zero offset, e.g. lp.x 100 to newX 60 gives dx 40 and a slide 40 px left; lp.x and
	 * lp.y are not changed here.
	 */
	@Override
	public void setViewPosition(View view, int newX, int newY) {
		final LayoutParams lp = (LayoutParams) view.getLayoutParams();
		if (lp.x != newX || lp.y != newY) {
			int dx = lp.x - newX;
			int dy = lp.y - newY;
			final Animation a = new TranslateAnimation(dx, 0, dy, 0);
			a.setDuration(mAnimationDuration);
			view.startAnimation(a);
		}
	}

	/**
	 * An animated relayout runs the layout at the current exact size with this view as setter, so
	 * moved cards get move animations; otherwise it is a plain relayout and redraw.
	 */
	private void reLayout(boolean animate) {
		if (animate) {
			requestLayout();
			mLayout.repositionCards(this, mCardInfo,
					MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
					this, null);
		} else {
			requestLayout();
			invalidate();
		}
	}


	/**
	 * Bounds from the parent are ignored; each child sits at its own lp.x, lp.y with its measured
	 * size.
	 */
	@Override
	protected void onLayout (final boolean changed, int l, int t, int r, int b) {
		for (int c = 0, N = getChildCount(); c < N; c++) {
			final View child = getChildAt(c);

			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
		return (p instanceof LayoutParams);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	private SelectableCardView<Card> newCardView(final Card card) {
		final SelectableCardView<Card> view = new SelectableCardView<Card>(getContext(), mCardProvider);
		view.setPadding(1, 1, 1, 1);
		mCardViews.put(card, view);
		return view;
	}

	public Card[] getCards() {
		return mCards.orderedArray();
	}

	public int getCardCount() {
		return mCards.count();
	}

	/**
	 * Does nothing when empty; when open, z-order is first reset to group order, then the update
	 * animates.
	 */
	public void updateCards() {
		if (mCards.count() == 0) {
			return;
		}

		if (mOpen) {
			fixCardOrder(mCards.orderedArray());
		}
		updateCards(true, View.VISIBLE);
	}

	private void updateCards(boolean animate, final int newVisibility) {
		// Removing through the iterator lets entries go while the map is walked.
		for (final Iterator<Map.Entry<Card, SelectableCardView<Card>>> i = mCardViews.entrySet().iterator(); i.hasNext();) {
			final Map.Entry<Card, SelectableCardView<Card>> entry = i.next();
			final Card card = entry.getKey();
			final SelectableCardView<Card> view = entry.getValue();
			if (!mCards.contains(card)) {
				removeViewInLayout(view);
				i.remove();
			}
		}

		// The array is reused for every group from offset 0, so the provider's group card count
		// must cover the largest group. Only non-empty groups get a row, e.g. with sequence g1,
		// g2, g3 and g2 empty, g1 is row 0 and g3 row 1, and the info records two groups.
		if (mOpen) {
			final Card[] array = mCardProvider.newCardArray(mCardProvider.getGroupCardCount());
			int n = 0;
			int c = 0;
			int visibleGroupCount = 0;
			int maxGroupCardCount = 0;
			for (final int group : mCardProvider.getGroupSequence()) {
				n = mCards.ofGroup(group, array, 0);
				if (n != 0) {
					if (maxGroupCardCount < n) {
						maxGroupCardCount = n;
					}

					visibleGroupCount++;
					// c carries the running index across groups.
					c = addCardsToLayout(visibleGroupCount - 1, c, array, n, newVisibility);
				}
			}
			mCardInfo.set(visibleGroupCount, maxGroupCardCount);
		} else {
			mCardInfo.set(1, mCards.count());
			// Reshuffles only for unanimated updates, so animated additions and removals keep the
			// existing order.
			if (!animate) {
				mCards.shuffle();
			}
			final Card[] array = mCards.shuffledArray();
			addCardsToLayout(0, 0, array, array.length, newVisibility);
			if (!animate) {
				fixCardOrder(array);
			}
		}
		reLayout(animate);
	}

	/**
	 * Each card is brought to the front in array order, so the last card ends on top.
	 */
	private void fixCardOrder(Card[] cards) {
		for (final Card card : cards) {
			final SelectableCardView<Card> view = mCardViews.get(card);
			if (view != null) {
				bringChildToFront(view);
			}
		}
	}

	private int addCardsToLayout(int row, int c, final Card[] array, int n, final int newVisibility) {
		for (int i = 0; i < n; i++) {
			final Card card = array[i];
			SelectableCardView<Card> view = mCardViews.get(card);
			final LayoutParams lp;
			if (view == null) {
				view = newCardView(card);

				view.setVisibility(newVisibility);
				// A new view goes at child index c, or at 0 when c is past the current child
				// count.
				addViewInLayout(view, c <= getChildCount() ? c : 0, lp = generateDefaultLayoutParams(), true);
			} else {
				lp = (LayoutParams) view.getLayoutParams();
			}

			// A null card leaves the face hidden while closed.
			view.setCard(mOpen ? card : null);
			lp.row = row;
			lp.col = i;
			// Example n 3, i 0: col 0, reversedCol 2; groupBreak is true only for i 2.
			lp.reversedCol = (n - 1) - i;
			lp.index = c;
			lp.reversedIndex = (mCards.count() - 1) - c;
			lp.groupBreak = i == n - 1;
			c++;
		}
		return c;
	}

	public boolean isNotInEditMode() {
		return !mEditMode;
	}

	/**
	 * Leaving edit mode sets the cap to 0 and re-enables every child; the selection list itself is
	 * not cleared here.
	 */
	public void setEditMode(boolean editMode) {
		if (mEditMode == editMode) {
			return;
		}

		mEditMode = editMode;
		if (!mEditMode) {
			mCards.setMaxSelectionCount(0);

			for (int c = 0, N = getChildCount(); c < N; c++) {
				getChildAt(c).setEnabled(true);
			}
		}
	}


	public void showAllCards() {
		for (final SelectableCardView<Card> view : mCardViews.values()) {
			view.setVisibility(View.VISIBLE);
		}

		updateCards(false, View.VISIBLE);
	}

	public void selectCards(final int count, final Set<Card> allowedCards) {
		if (count == 0) {
			setEditMode(false);
			return;
		}

		// Cards become visible and are laid out without animation, which reshuffles a closed row.
		showAllCards();
		updateCards(false, View.VISIBLE);
		setEditMode(true);
		mCards.clearSelection();
		mCards.setMaxSelectionCount(count);

		// With no allowed set, children keep their current enabled state.
		if (allowedCards != null) {
			for (int c = 0, N = getChildCount(); c < N; c++) {
				final SelectableCardView<Card> cardView = getChildAt(c);
				cardView.setEnabled(allowedCards.contains(cardView.getCard()));
			}
		}
	}

	/**
	 * Children are created by newCardView, so the cast holds for views added here.
	 */
	@Override
	public SelectableCardView<Card> getChildAt(final int index) {
		return (SelectableCardView<Card>) super.getChildAt(index);
	}

	/**
	 * Dropping the handler makes the next touch build one for the new method.
	 */
	public void setCardSelectionMethod(CardSelectionMethod method) {
		if (mCardSelectionMethod == method) {
			return;
		}

		mCardSelectionMethod = method;
		mCardSelectionHandler = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCardSelectionMethod != null) {
			if (mCardSelectionHandler == null) {
				mCardSelectionHandler = CardSelectionHandler.newInstance(this, mCardSelectionMethod);
			}
			if (mCardSelectionHandler.onTouch(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Succeeds only when the selection size equals the cap; the selection is read before edit mode
	 * ends, then reported to the listener.
	 */
	public boolean applyCardSelection() {
		if (mCards.isSelectionFull()) {
			final Card[] selectedCards = mCards.getSelection();
			setEditMode(false);
			if (mSelectionListener != null) {
				mSelectionListener.onCardsSelected(this, selectedCards);
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isOpen() {
		return mOpen;
	}

	/**
	 * Switching mode clears the selection and discards every view so all are rebuilt, unanimated,
	 * in the new mode.
	 */
	public void setOpen(boolean open) {
		if (mOpen == open) {
			return;
		}

		mCards.clearSelection();
		mOpen = open;
		removeAllViewsInLayout();
		mCardViews.clear();
		updateCards(false, View.VISIBLE);
	}

	public void cancelAnimation() {
		for (int c = 0, N = getChildCount(); c < N; c++) {
			getChildAt(c).clearAnimation();
		}
	}

	public void cancelSelection() {
		setEditMode(false);
	}

	@Override
	public View getCardView(Card card) {
		return mCardViews.get(card);
	}

	/**
	 * Starts from the view's position and moves to the gravity point, e.g. width 200 with
	 * CENTER_HORIZONTAL adds 100; gravity values outside the cases leave the corner unchanged.
	 */
	@Override
	public boolean getDefaultAnimationLocation(int[] outLocation) {
		AbstractGameLayout.getViewPosition(this, outLocation);
		switch (getHorizontalGravity()) {
			case Gravity.LEFT:
				break;

			case Gravity.CENTER_HORIZONTAL:
				outLocation[0] += getWidth() / 2;
				break;

			case Gravity.RIGHT:
				outLocation[0] += getWidth();
				break;
		}

		switch (getVerticalGravity()) {
			case Gravity.TOP:
				break;

			case Gravity.CENTER_VERTICAL:
				outLocation[1] += getHeight() / 2;
				break;

			case Gravity.BOTTOM:
				outLocation[1] += getHeight();
				break;
		}
		return true;
	}


	/**
	 * clearExisting comes from setCards replacing the set, so old views are discarded before the
	 * rebuild.
	 */
	@Override
	public void onCardsChanged(boolean animate, int newVisibility, boolean clearExisting) {
		if (clearExisting) {
			mCardViews.clear();
			removeAllViewsInLayout();
		}
		updateCards(animate, newVisibility);
	}

	/**
	 * The card must already have a view in mCardViews.
	 */
	@Override
	public void onSelectCard(Card card, boolean selected) {
		((LayoutParams) mCardViews.get(card).getLayoutParams()).isSelected = selected;
	}

	/**
	 * Syncs each child's selected state with the container, relayouts unanimated, then notifies
	 * the listener.
	 */
	@Override
	public void onSelectionChanged() {
		for (int c = 0, N = getChildCount(); c < N; c++) {
			SelectableCardView<Card> view = getChildAt(c);
			view.select(mCards.selectionContains(view.getCard()));
		}

		reLayout(false);
		if (mSelectionListener != null) {
			mSelectionListener.onSelectionChanged(this);
		}
	}





	public void addCards(final Card[] cardArray) {
		mCards.addCards(cardArray);
	}

	public void addCardsHidden(final Card[] cardArray) {
		mCards.addCardsHidden(cardArray);
	}

	public void removeCard(final Card card) {
		mCards.removeCard(card);
	}

	public void removeCards(final Card[] cardArray) {
		mCards.removeCards(cardArray);
	}

	public void setCards(final Card[] cardArray) {
		mCards.setCards(cardArray);
	}

	public int getMaxSelectionCount() {
		return mCards.getMaxSelectionCount();
	}

	public Card[] getSelection() {
		return mCards.getSelection();
	}


	public SelectionListener<Card> getSelectionListener() {
		return mSelectionListener;
	}

	public void setSelectionListener(SelectionListener<Card> selectionListener) {
		mSelectionListener = selectionListener;
	}

	public void setAnimationDuration(int duration) {
		mAnimationDuration = duration;
	}




	/**
	 * Package access to the container.
	 */
	AbstractCardContainer<Card> getInternalCards() {
		return mCards;
	}
}
