/*
 * Shows a hand as four text rows, one per suit, each with the suit icon followed by the rank
 * captions in ascending order and highlighted cards in red. The child layout is inflated lazily on
 * the first show. A text size set before that is kept in mTextSize and applied at the end of init.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elterel.layout.ScalableFontView;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.interfaces.PlayerView;
import com.fendezo.ui.integration.CoreWrapper;

import java.util.EnumMap;
import java.util.Map;

public class CardsHelperView extends LinearLayout implements PlayerView, ScalableFontView {

    /**
     * An EnumMap holds one TextView per suit and iterates in Suit declaration order.
     */
    private final Map<Suit, TextView> mList = new EnumMap<>(Suit.class);
    private float mTextSize;
    private boolean mInitialized = false;
    private PlayerType mPlayerType;

    public CardsHelperView(Context context) {
        super(context);
    }

    public CardsHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The guard ensures the layout is inflated only once. In the layout editor the typeface is
     * null, which leaves the default font.
     */
    private void init() {
        if (mInitialized) {
            return;
        }
        inflate(getContext(), R.layout.view_game_cards_helper, this);
        mList.put(Suit.SPADES, (TextView)findViewById(R.id.spades));
        mList.put(Suit.CLUBS, (TextView)findViewById(R.id.clubs));
        mList.put(Suit.DIAMONDS, (TextView)findViewById(R.id.diamonds));
        mList.put(Suit.HEARTS, (TextView)findViewById(R.id.hearts));
        Typeface typeface = (isInEditMode() ? null : PrefApplication.getSemiboldFont());
        for (Map.Entry<Suit, TextView> entry : mList.entrySet()) {
            Suit suit = entry.getKey();
            TextView textView = entry.getValue();
            textView.setTypeface(typeface);
            textView.setCompoundDrawablesWithIntrinsicBounds(CardManager.getSuitDrawable(suit),
                    null, null, null);
            textView.setTextColor(0xfff7db75);
        }
        mInitialized = true;
        // This must run after mInitialized is set, otherwise setTextSize would only store the size
        // again.
        setTextSize(mTextSize);
    }

    public void show(CardSet cards, CardSet highlight) {
        if (!mInitialized) {
            init();
        }
        // Every suit in Suit.SUITS needs a view registered in init, otherwise textView is null
        // here.
        for (Suit suit : Suit.SUITS) {
            Card[] suitList = cards.listAsc(suit);
            TextView textView = mList.get(suit);
            CharSequence text = getCardList(suitList, highlight);
            textView.setText(Html.fromHtml(text.toString()));
        }
    }

    /**
     * Builds HTML for one suit: a leading non-breaking space, then the captions joined by commas
     * without spaces, with each highlighted card wrapped in a red font tag. With captions 7, Q and
     * A and only Q highlighted, the result is "&nbsp;7,<font color='red'>Q</font>,A". An empty
     * suit yields just "&nbsp;".
     */
    private String getCardList(Card[] cards, CardSet highlight) {
        StringBuilder sb = new StringBuilder();
        sb.append("&nbsp;");
        for (int i = 0; i < cards.length; i++) {
            boolean highlighted = highlight.contains(cards[i]);
            if (highlighted) {
                sb.append("<font color='red'>");
            }
            sb.append(CoreWrapper.getRankCaption(cards[i].rank));
            if (highlighted) {
                sb.append("</font>");
            }
            if (i != cards.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public PlayerType getPlayerType() {
        return mPlayerType;
    }

    public void setPlayerType(PlayerType playerType) {
        mPlayerType = playerType;
    }

    /**
     * The size is in pixels. After init it is applied directly and is not stored in mTextSize.
     */
    public void setTextSize(float size) {
        if (!mInitialized) {
            mTextSize = size;
            return;
        }
        for (TextView textView : mList.values()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        requestLayout();
        invalidate();
    }
}
