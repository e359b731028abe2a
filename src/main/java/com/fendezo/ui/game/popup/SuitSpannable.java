/*
 * Draws a card suit icon inline in text as a span, scaled so its height matches the font's ascent.
 * getSize computes the scale and the width to reserve, and draw reuses that stored scale, so draw
 * depends on getSize having run first with the same paint.
 */
package com.fendezo.ui.game.popup;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.fendezo.core.cards.Suit;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.utils.SuitSpanFactory;

class SuitSpannable extends ReplacementSpan {

    private final Drawable mDrawable;
    private float mScale;

    public SuitSpannable(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = mDrawable.getBounds();
        int ascent = (int) Math.ceil(paint.ascent());
        // The scale maps the drawable's intrinsic height onto the ascent: an ascent of -10.6
        // rounds up to -10, and with an intrinsic height of 20 the scale is 0.5.
        mScale = (float)-ascent / mDrawable.getIntrinsicHeight();
        // Line metrics are set so the span occupies only the ascent, with nothing below the
        // baseline.
        if (fm != null) {
            fm.ascent = ascent;
            fm.descent = 0;
            fm.top = ascent;
            fm.bottom = 0;
        }
        // Width comes from the drawable's current bounds, not its intrinsic size, so empty bounds
        // give a zero-width span.
        return (int)(bounds.right * mScale);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, Paint paint) {
        Drawable drawable = mDrawable;
        canvas.save();
        // Places the bottom of the scaled drawable at the line bottom minus the paint's descent.
        int transY = (bottom - (int)(drawable.getBounds().bottom * mScale)) -
                (int)paint.descent();
        canvas.translate(x, transY);
        canvas.scale(mScale, mScale);
        drawable.draw(canvas);
        canvas.restore();
    }

    public static class Factory implements SuitSpanFactory {

        @Override
        public Object getSuitSpan(Suit suit) {
            return new SuitSpannable(CardManager.getSuitDrawable(suit));
        }
    }
}
