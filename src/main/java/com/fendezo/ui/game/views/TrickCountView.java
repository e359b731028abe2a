/*
 * Shows a player's trick count as a number centred over a background drawable picked from the
 * count and a first-hand flag. setTrickCount chooses the background and visibility, and onDraw
 * centres the text in an inset box scaled from a 100 by 80 reference.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elterel.layout.ScalableFontView;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.assets.ResourceConstants;
import com.fendezo.ui.common.interfaces.PlayerView;

public class TrickCountView extends View implements PlayerView, ScalableFontView {

    private static final int BASIC_WIDTH = 100, BASIC_HEIGHT = 80;
    /**
     * Inset of the text box in reference units, scaled per axis in onDraw.
     */
    private static final int PADDING_RIGHT = 23, PADDING_TOP = 37, PADDING_LEFT = 43, PADDING_BOTTOM = 19;

    private PlayerType mPlayerType;
    private int mTrickCount;
    private boolean mFirstHand;

    private final Rect mRect = new Rect();
    private final Paint mTextPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

    public TrickCountView(Context context) {
        this(context, null, 0);
    }

    public TrickCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrickCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setColor(ResourceConstants.Color.GAME_TRICK_COUNT);
        if (!isInEditMode()) {
            mTextPaint.setTypeface(PrefApplication.getSemiboldFont());
        }
    }

    public void setTrickCount(int count, boolean firstHand) {
        // Unchanged values skip the work; since the fields start at 0 and false, a first call with
        // those values leaves the initial visibility as it is.
        if (mTrickCount == count && mFirstHand == firstHand) {
            return;
        }
        mTrickCount = count;
        mFirstHand = firstHand;
        if (count > 0) {
            setBackgroundResource(firstHand ? R.drawable.game_tricks_first_hand : R.drawable.game_tricks_other);
            setVisibility(View.VISIBLE);
        } else if (firstHand) {
            setBackgroundResource(R.drawable.game_first_hand);
            setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the view but keeps its layout space.
            setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    @Override
    public void setTextSize(float size) {
        // The size is set from outside through this method; onDraw scales only the paddings, not
        // the text.
        mTextPaint.setTextSize(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        float scaleX = (float) width / BASIC_WIDTH;
        float scaleY = (float) height / BASIC_HEIGHT;

        int paddingLeft = Math.round(scaleX * PADDING_LEFT);
        int paddingRight = Math.round(scaleX * PADDING_RIGHT);
        int paddingTop = Math.round(scaleY * PADDING_TOP);
        int paddingBottom = Math.round(scaleY * PADDING_BOTTOM);

        // A 200 by 160 view scales both axes by 2, giving paddings of 86, 46, 74 and 38 and a 68
        // by 48 text box.
        width -= paddingLeft + paddingRight;
        height -= paddingTop + paddingBottom;
        String text = (mTrickCount > 0) ? String.valueOf(mTrickCount) : "";
        mTextPaint.getTextBounds(text, 0, text.length(), mRect);
        int textWidth = mRect.width(), textHeight = mRect.height();

        // Subtracting the bounds' left and top, where top is negative above the baseline, centres
        // the glyphs themselves rather than the text origin.
        canvas.drawText(text, paddingLeft + (width - textWidth) / 2 - mRect.left,
                paddingTop + (height - textHeight) / 2 - mRect.top, mTextPaint);
    }

    @Override
    public PlayerType getPlayerType() {
        return mPlayerType;
    }

    @Override
    public void setPlayerType(PlayerType playerType) {
        // Only stored for getPlayerType; drawing doesn't use it.
        mPlayerType = playerType;
    }
}
