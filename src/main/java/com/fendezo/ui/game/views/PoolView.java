/*
 * Draws a score sheet for three player positions from a PoolData snapshot, painting into the
 * buffer of the view it extends. dispatchAction stores the snapshot and the event type, decides
 * whether the click-to-continue message and the inset outline apply, and invalidates the buffer.
 * onBufferedDraw then rescales every size from the 404 by 394 reference, clips to a rounded
 * outline, and draws nested bands, dividing lines, the game size, per-player totals and history
 * strings. The helpers share the scratch fields mRect, mRectF and mPath and read the padding and
 * radius fields, which onBufferedDraw sets before calling them. controllerClick turns the last
 * event type into a broadcast that starts a new game or the next deal.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.elterel.view.CommonBufferedView;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.assets.ResourceConstants;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.interfaces.ClickableControllerClient;
import com.fendezo.ui.game.interfaces.ControllerState;
import com.fendezo.ui.service.data.PoolData;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceEvent;
import com.fendezo.ui.service.messages.ServiceEventType;

/**
 * Reports itself to the controller as enabled once any pool event has arrived; before that
 * getControllerState returns 0.
 */
public class PoolView extends CommonBufferedView implements ClickableControllerClient {
    /**
     * Reference size for the corner radii, paddings and strokes: an 808 by 788 view gives scaleX
     * and scaleY of 2, and line widths use the smaller of the two scales.
     */
    private static final float BASIC_WIDTH = 404.0f;
    private static final float BASIC_HEIGHT = 394.0f;

    private static final float POOL_THIN_LINE = 1.5f;
    private static final float POOL_THICK_LINE = 3.0f;
    private static final float POOL_NUMBER_STROKE = 2.25f;
    private static final float SCRIPT_PADDING = 7.0f;
    private static final float SCORE_PADDING = 5.0f;
    private static final float ROUND_RECT_RADIUS = 5.0f;

    // Corner radii (x, y pairs) for the basic size; only the bottom corners are rounded.
    private static final float[] CORNERS = {
        0.0f, 0.0f, 0.0f, 0.0f, 64.0f, 64.0f, 64.0f, 67.0f
    };

    private PoolData mPoolData;
    private ServiceEventType mLastAction;
    /**
     * Both flags are set in dispatchAction: mExtraClip is true for game-over and final events, and
     * mShowClickToContinue additionally depends on the stored display count.
     */
    private boolean mExtraClip, mShowClickToContinue;
    /**
     * Scaled copies of the padding and radius constants, recomputed at the start of every draw and
     * read by the helper methods.
     */
    private float mRoundRectRadius, mScorePadding, mScriptPadding;
    /**
     * Created on the first click-to-continue draw and copied again from mTextPaint on later draws.
     */
    private Paint mBigTextPaint;

    /**
     * Scratch geometry shared by all drawing helpers; each helper overwrites it, so a value
     * measured by one must be used before the next helper call.
     */
    private final Rect mRect = new Rect();
    private final RectF mRectF = new RectF();
    private final Path mPath = new Path();
    /**
     * Per-draw scaled radii; the copy keeps CORNERS as the unscaled reference, since
     * onBufferedDraw rewrites every entry from CORNERS on each draw.
     */
    private final float[] mCorners = CORNERS.clone();

    private final Paint mWhistBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPoolBackground;
    private final Paint mMountainBackground;
    private final Paint mThinLinePaint;
    private final Paint mThickLinePaint;
    private final Paint mNumberPaint;
    private final Paint mNumberStroke;
    private final Paint mTextPaint;
    private final Paint mOldTextPaint;
    private final Paint mNewTextPaint;

    public PoolView(Context context) {
        super(context);
        mWhistBackground.setColor(ResourceConstants.Color.POOL_WHIST_BACKGROUND);
        mWhistBackground.setStyle(Paint.Style.FILL);

        mPoolBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPoolBackground.setColor(ResourceConstants.Color.POOL_BACKGROUND);
        mPoolBackground.setStyle(Paint.Style.FILL);

        mMountainBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMountainBackground.setColor(ResourceConstants.Color.POOL_MOUNTAIN_BACKGROUND);
        mMountainBackground.setStyle(Paint.Style.FILL);

        mThinLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThinLinePaint.setColor(ResourceConstants.Color.POOL_LINES);
        mThinLinePaint.setStyle(Paint.Style.STROKE);

        mThickLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThickLinePaint.setColor(ResourceConstants.Color.POOL_LINES);
        mThickLinePaint.setStyle(Paint.Style.STROKE);

        mNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fill for the centre ellipse, the total boxes and the message box.
        mNumberPaint.setColor(0xff29731f);
        mNumberPaint.setStyle(Paint.Style.FILL);

        mNumberStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Outline drawn only around the centre ellipse; its width is scaled in onBufferedDraw.
        mNumberStroke.setColor(0xffd1c21f);
        mNumberStroke.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(ResourceConstants.Color.POOL_TEXT);
        mTextPaint.setTypeface(PrefApplication.getRegularFont());

        // Earlier history entries use this paint and the newest entry uses mNewTextPaint; all
        // three text paints share one typeface and get the same size each draw, so widths measured
        // with this paint also hold for the new-text paint.
        mOldTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOldTextPaint.setColor(ResourceConstants.Color.POOL_TEXT_OLD);
        mOldTextPaint.setTypeface(PrefApplication.getRegularFont());

        mNewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNewTextPaint.setColor(ResourceConstants.Color.POOL_TEXT_NEW);
        mNewTextPaint.setTypeface(PrefApplication.getRegularFont());
    }

    private void drawFilledRect(Canvas canvas, float left, float top, float right, float bottom, Paint fillPaint, Paint strokePaint) {
        // The shader runs from a fixed dark colour at canvas y 0 to the paint's own colour at y
        // bottom - top and mirrors beyond it, so it lines up with the band only because every
        // caller passes top 0; a new shader is built on each call.
        fillPaint.setShader(new LinearGradient(0, 0, 0, bottom - top, 0xff163f13, fillPaint.getColor(), Shader.TileMode.MIRROR));

        mPath.rewind();
        mRectF.set(left, top, right, bottom);
        // Using mCorners gives every nested band the same scaled bottom-corner radii as the outer
        // outline.
        mPath.addRoundRect(mRectF, mCorners, Path.Direction.CW);

        canvas.drawPath(mPath, fillPaint);
        canvas.drawPath(mPath, strokePaint);
    }

    /**
     * Draws text centred in a circle whose radius is the larger of the text's width and height,
     * and returns that radius: for text bounds of 20 by 14 the circle is 40 across around (x, y)
     * and 20 is returned, which drawTotals uses as spacing.
     */
    private int drawTextInEllipse(Canvas canvas, float x, float y, String text) {
        mTextPaint.getTextBounds(text, 0, text.length(), mRect);
        int w = mRect.width(), h = mRect.height(), a = Math.max(w, h);
        mRectF.set(x - a, y - a, x + a, y + a);
        canvas.drawOval(mRectF, mNumberPaint);
        canvas.drawOval(mRectF, mNumberStroke);
        // Subtracting mRect.left cancels the glyph's left offset, and y + h / 2 puts the baseline
        // half the text height below the centre; w / 2 and h / 2 are integer divisions.
        canvas.drawText(text, x - w / 2 - mRect.left, y + h / 2, mTextPaint);
        return a;
    }

    /**
     * Draws each player's total in an equal-sized box around the centre, spaced by the ellipse
     * radius.
     */
    private void drawTotals(Canvas canvas, float cx, float cy, int radius) {
        PlayerType[] types = PlayerType.values();
        int maxw = 0, maxh = 0;
        // First pass finds the widest and tallest total so every box shares one size.
        for (PlayerType type: types) {
            String text = String.valueOf(mPoolData.getScore(type).total);
            mTextPaint.getTextBounds(text, 0, text.length(), mRect);
            maxw = Math.max(maxw, mRect.width());
            maxh = Math.max(maxh, mRect.height());
        }

        // The compound assignment truncates the float padding back to int: with padding 5.25 a
        // width of 30 becomes 40, not 40.5.
        maxw += 2 * mScorePadding;
        maxh += 2 * mScorePadding;
        for (PlayerType type: PlayerType.values()) {
            mRectF.set(cx, cy, cx + maxw, cy + maxh);
            switch (type) {
                case LEFT:
                    // Puts the box up and left of the centre: with radius 20, maxw 30 and maxh 24
                    // it spans x from cx - 40 to cx - 10 and y from cy - 54 to cy - 30; RIGHT
                    // mirrors this to the right and BOTTOM centres the box 1.5 radii below.
                    mRectF.offset(-(maxw + radius / 2), -(1.5f * radius + maxh));
                    break;
                case RIGHT:
                    mRectF.offset((radius / 2), -(1.5f * radius + maxh));
                    break;
                case BOTTOM:
                    mRectF.offset(-maxw / 2, 1.5f * radius);
                    break;
                // Any other player type keeps the box with its top-left corner at the centre.
                default:
                    break;
            }
            canvas.drawRoundRect(mRectF, mRoundRectRadius, mRoundRectRadius, mNumberPaint);
            String text = String.valueOf(mPoolData.getScore(type).total);
            mTextPaint.getTextBounds(text, 0, text.length(), mRect);
            int w = mRect.width(), h = mRect.height();
            // Centres the text horizontally in the box and places the baseline so the text's
            // measured height is centred vertically.
            canvas.drawText(text, mRectF.left + (maxw - w) / 2, mRectF.top + (maxh - h) / 2 + h, mTextPaint);
        }
    }

    /**
     * Adds the magnitude of the left offset to right: with left -2 and right 20 this gives 22, the
     * same as width(), while with left 2 and right 20 it also gives 22, four more than width().
     */
    private static final int absWidth(Rect r) {
        return r.right + Math.abs(r.left);
    }

    /**
     * Draws one dot-separated history string along the interval from left to right, at baseline y
     * - mScorePadding, on a canvas rotated by rotate degrees; when the whole string is too wide it
     * drops leading entries at dots, and the newest entry after the last dot is drawn in the
     * new-text colour.
     */
    private void drawScript(Canvas canvas, float left, float right, float y, boolean extraLeft, boolean extraRight, int rotate, String script) {
        if (script != null && script.length() != 0) {
            // Separate the newest score after the last dot.
            int len = script.length();
            int lastDot = script.lastIndexOf('.');
            String newScore;
            if (lastDot >= 0) {
                // A trailing dot leaves no newest entry, so every character is drawn in the old
                // colour; with no dot the whole string counts as the newest entry.
                newScore = (lastDot == len - 1) ? "" : script.substring(lastDot + 1);
            } else {
                newScore = script;
            }

            // oldLen includes the last dot: for "10.20.30" remLen is 2, oldLen is 6 and the old
            // part is "10.20.".
            int remLen = newScore.length(),
                    oldLen = len - remLen;
            int newWidth;
            if (remLen > 0) {
                mOldTextPaint.getTextBounds(newScore, 0, remLen, mRect);
                newWidth = absWidth(mRect);
            } else {
                newWidth = 0;
            }

            // Subtract paddings from the given interval.
            mOldTextPaint.getTextBounds(script, 0, len, mRect);
            // extraLeft and extraRight replace the scaled script padding with 2.5 times the
            // measured height of the whole string.
            int paddingLeft = Math.round(extraLeft ? 2.5f * mRect.height() : mScriptPadding),
                    paddingRight = Math.round(extraRight ? 2.5f * mRect.height() : mScriptPadding);
            // fitWidth can be zero or negative for a narrow interval; then no tail fits and only
            // the newest entry, if any, is drawn.
            int fitWidth = (int) (right - left - paddingLeft - paddingRight);
            left += paddingLeft;

            // Find the start index so that the script fits into the interval,
            // cutting it at a dot.
            int start = 0, width = absWidth(mRect);
            // Trimming applies only when there is an old part and the whole string is wider than
            // fitWidth; otherwise start stays 0 and width is the full measured width.
            if (len > remLen) {
                if (width > fitWidth) {
                    start = len;
                    width = newWidth;
                    // Scans dots from the end and keeps the longest tail that starts after a dot
                    // and fits, stopping at the first tail that doesn't: for "10.20.30", if "30"
                    // and "20.30" fit but the whole string does not, start ends at 3. If even the
                    // newest entry is too wide, start stays at len and only that entry is drawn.
                    for (int i = len - 1; i >= 0; --i) {
                        if (script.charAt(i) == '.') {
                            if (i + 1 < len) {
                                mOldTextPaint.getTextBounds(script, i + 1, len, mRect);
                                if (absWidth(mRect) <= fitWidth) {
                                    width = absWidth(mRect);
                                    start = i + 1;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // With no dot, nothing is drawn in the old colour, and the width from the full
                // measurement equals newWidth.
                start = len;
            }

            // Save canvas, draw script, and restore canvas.
            canvas.save();
            // Rotation is about the canvas origin, so left, right and y are rotated coordinates:
            // at 90 degrees a point (x, y) appears at screen (-y, x), and at -90 at screen (y,
            // -x).
            canvas.rotate(rotate);

            if (start < oldLen) {
                canvas.drawText(script, start, oldLen, left, y - mScorePadding, mOldTextPaint);
            }

            if (remLen > 0) {
                // width covers the whole drawn tail, so subtracting newWidth places the newest
                // entry directly after the old part, with the tail starting at left.
                canvas.drawText(newScore, left + width - newWidth, y - mScorePadding, mNewTextPaint);
            }

            canvas.restore();
        }
    }

    /**
     * Draws the click-to-continue message and returns the position below it.
     */
    private float drawClickToContinue(Canvas canvas, int width, float y) {
        // Copying mTextPaint on every draw resets the size before the 1.25 factor, so the
        // enlargement doesn't compound across redraws.
        if (mBigTextPaint == null) {
            mBigTextPaint = new Paint(mTextPaint);
        } else {
            mBigTextPaint.set(mTextPaint);
        }

        mBigTextPaint.setTextSize(mBigTextPaint.getTextSize() * 1.25f);
        mBigTextPaint.setTypeface(PrefApplication.getSemiboldFont());

        String text = getResources().getString(R.string.click_to_continue);
        mBigTextPaint.getTextBounds(text, 0, text.length(), mRect);
        int w = mRect.width(), h = mRect.height();

        mRectF.set(0, 0, w, h);
        // The negative inset grows the box by the score padding on every side, and the offset
        // centres the text's width horizontally with the box top at y - padding.
        mRectF.inset(-mScorePadding, -mScorePadding);
        mRectF.offset((width - w) / 2, y);

        canvas.drawRoundRect(mRectF, mRoundRectRadius, mRoundRectRadius, mNumberPaint);
        // A baseline at the top plus padding plus the text height keeps the text inside the padded
        // box.
        canvas.drawText(text, mRectF.left + mScorePadding, mRectF.top + h + mScorePadding, mBigTextPaint);

        return mRectF.height() + y;
    }

    @Override
    protected void onBufferedDraw(Canvas canvas, int width, int height) {
        // Nothing is drawn until dispatchAction has delivered a PoolData.
        if (mPoolData == null) return;

        // Half, tenth and twelfth of each side mark the band edges: a 404 by 394 view gives hw
        // 202, dw 40, ew 33, hh 197, dh 39 and eh 32.
        int hw = width / 2, hh = height / 2;
        int dw = width / 10, dh = height / 10;
        int ew = width / 12, eh = height / 12;

        float scaleX = (float) width / BASIC_WIDTH;
        float scaleY = (float) height / BASIC_HEIGHT;
        // Strokes, paddings and text size use the smaller scale, so on a stretched view they stay
        // proportional to the shorter axis.
        float scale = Math.min(scaleX, scaleY);

        for (int i = 0; i < mCorners.length; ++i) {
            // Even entries are x radii and odd entries y radii, so each is scaled along its own
            // axis.
            mCorners[i] = CORNERS[i] * ((i % 2 == 0) ? scaleX : scaleY);
        }

        float thinLine = POOL_THIN_LINE * scale;
        float numberStroke = POOL_NUMBER_STROKE * scale;
        float thickLine = POOL_THICK_LINE * scale;

        mScorePadding = SCORE_PADDING * scale;
        mScriptPadding = SCRIPT_PADDING * scale;
        mRoundRectRadius = ROUND_RECT_RADIUS * scale;

        RectF r = new RectF();
        r.set(0, 0, width, height);
        // For game-over and final pools the outline shrinks by one thin line width on each side.
        if (mExtraClip) r.inset(thinLine, thinLine);
        mPath.rewind();
        mPath.addRoundRect(r, mCorners, Path.Direction.CW);

        float textSize = ResourceConstants.TextSize.GAME_POOL * scale;
        mTextPaint.setTextSize(textSize);
        mOldTextPaint.setTextSize(textSize);
        mNewTextPaint.setTextSize(textSize);

        mThinLinePaint.setStrokeWidth(thinLine);
        mThickLinePaint.setStrokeWidth(thickLine);
        mNumberStroke.setStrokeWidth(numberStroke);

        canvas.save();
        // Clipping has to come before drawFilledRect, which rewinds mPath for its own use; the
        // clip keeps all fills and lines inside the rounded outline.
        canvas.clipPath(mPath);
        // Bands are filled from the outside in, so the pool band covers the inner part of the
        // whist band and the mountain band covers the inner part of the pool band.
        drawFilledRect(canvas, 0, 0, width, height, mWhistBackground, mThinLinePaint);
        // Short thin lines split the outer band at mid-height on each side and at mid-width along
        // the bottom.
        canvas.drawLine(0, hh, dw, hh, mThinLinePaint);
        canvas.drawLine(width - dw, hh, width, hh, mThinLinePaint);
        canvas.drawLine(hw, height - dh, hw, height, mThinLinePaint);
        drawFilledRect(canvas, dw, 0, width - dw, height - dh, mPoolBackground, mThinLinePaint);
        drawFilledRect(canvas, dw + ew, 0, width - dw - ew, height - dh - eh, mMountainBackground, mThinLinePaint);
        // The two diagonals from the bottom corners and the vertical from the top centre meet at
        // the centre and divide the sheet into three sectors.
        canvas.drawLine(0, height, hw, hh, mThickLinePaint);
        canvas.drawLine(width, height, hw, hh, mThickLinePaint);
        canvas.drawLine(hw, 0, hw, hh, mThickLinePaint);

        float start = 0, end = 0;
        // When the message is shown, start and end become the y just below it, and the left and
        // right histories that reach the top edge are kept below that y.
        if (mShowClickToContinue) {
            start = drawClickToContinue(canvas, width, mScriptPadding * 2);
            end = start;
        }

        // The ellipse radius sets how far the total boxes sit from the centre.
        int ellipseRadius = drawTextInEllipse(canvas, hw, hh, String.valueOf(mPoolData.gameSize));
        drawTotals(canvas, hw, hh, ellipseRadius);

        // Bottom-player histories run unrotated along the lower edge of each band: the whist band
        // is split at hw into two halves, and the pool and mountain bands use their own bottoms.
        drawScript(canvas, 0, hw, height, true, false, 0, mPoolData.getScore(PlayerType.BOTTOM).whistLeftHistory);
        drawScript(canvas, hw, width, height, false, true, 0, mPoolData.getScore(PlayerType.BOTTOM).whistRightHistory);
        drawScript(canvas, dw, width - dw, height - dh, true, true, 0, mPoolData.getScore(PlayerType.BOTTOM).poolHistory);
        drawScript(canvas, dw + ew, width - dw - ew, height - dh - eh, true, true, 0, mPoolData.getScore(PlayerType.BOTTOM).mountainHistory);

        // Left-player histories are rotated 90 degrees, so the interval is screen y and y is the
        // negated screen x; -dw puts the baseline at screen x dw plus the score padding.
        drawScript(canvas, start, hh, 0, false, false, 90, mPoolData.getScore(PlayerType.LEFT).whistLeftHistory);
        drawScript(canvas, hh, height, 0, false, true, 90, mPoolData.getScore(PlayerType.LEFT).whistRightHistory);
        drawScript(canvas, end, height - dh, -dw, false, true, 90, mPoolData.getScore(PlayerType.LEFT).poolHistory);
        drawScript(canvas, end, height - dh - eh, -(dw + ew), false, true, 90, mPoolData.getScore(PlayerType.LEFT).mountainHistory);

        // Right-player histories are rotated -90 degrees, so the interval is negated screen y
        // (-height to -hh spans the lower half) and y is screen x at the right edge of each band.
        drawScript(canvas, -height, -hh, width, true, false, -90, mPoolData.getScore(PlayerType.RIGHT).whistLeftHistory);
        drawScript(canvas, -hh, -end, width, false, false, -90, mPoolData.getScore(PlayerType.RIGHT).whistRightHistory);
        drawScript(canvas, -(height - dh), -end, width - dw, true, false, -90, mPoolData.getScore(PlayerType.RIGHT).poolHistory);
        drawScript(canvas, -(height - dh - eh), -end, width - dw - ew, true, false, -90, mPoolData.getScore(PlayerType.RIGHT).mountainHistory);
        canvas.restore();
    }

    @Override
    public void dispatchAction(ServiceEvent<?> event, Object data) {
        switch (event.type) {
            case NOTIFY_POOL:
            case SHOW_GAME_OVER:
            case SHOW_FINAL:
                mLastAction = event.type;
                mPoolData = (PoolData) event.getValue(data);

                int clickToContinue = PrefSettings.getPoolClickToContinueCount();
                // The message appears only for game-over and final events while the stored count
                // is at most 5, and each showing raises the count by one, so it stops once the
                // count passes 5.
                mShowClickToContinue = event.type != ServiceEventType.NOTIFY_POOL && clickToContinue <= 5;
                if (mShowClickToContinue) {
                    PrefSettings.setPoolClickToContinueCount(clickToContinue + 1);
                }

                // Inset the clip for game-over and final pools.
                mExtraClip = mLastAction != ServiceEventType.NOTIFY_POOL;
                // Marks the buffer stale so onBufferedDraw runs again with the new data.
                invalidateBuffer();
                break;
            default:
                break;
        }
    }

    @Override
    public int getControllerState() {
        // ENABLED once any pool event has been received, 0 before.
        return mLastAction != null ? ControllerState.ENABLED : 0;
    }

    @Override
    public boolean controllerClick() {
        // A NOTIFY_POOL pool sends nothing, game over leads to a new game and final to the next
        // deal; the method returns false in every case.
        if (mLastAction != null) {
            switch (mLastAction) {
                case SHOW_GAME_OVER:
                    MessageUtils.broadcast(ServiceEvent.LOCAL_CREATE_GAME);
                    break;
                case SHOW_FINAL:
                    MessageUtils.broadcast(ServiceEvent.LOCAL_NEXT_DEAL);
                    break;
                default:
                    break;
            }
        }

        return false;
    }

}
