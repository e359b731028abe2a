/*
 * Renders a player's avatar into an offscreen buffer: a portrait built from a side-specific
 * background plus a level-dependent image, and optionally a progress bitmap clipped to a pie wedge
 * that shrinks as progress grows. The player type picks left or right artwork and must be set
 * before the level. Setting either one calls reloadBitmaps, and onLoadBitmaps loads nothing until
 * both are known. setProgress only changes drawing state and invalidates the buffer.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elterel.view.CommonBufferedView;
import com.fendezo.R;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.interfaces.PlayerView;
import com.fendezo.ui.integration.CoreWrapper;

public class AvatarView extends CommonBufferedView implements PlayerView {

    private PlayerType mPlayerType;
    private PlayerLevel mPlayerLevel;
    /**
     * Resource ids chosen by setPlayerLevel; a zero id makes onLoadBitmaps skip that layer.
     */
    private int mPortraitImageId;
    private int mProgressImageId;
    private Bitmap mPortrait;
    private Bitmap mProgressBitmap;
    private final Rect mPortraitRect = new Rect();
    private final Rect mProgressRect = new Rect();
    private final Rect mBufferRect = new Rect();
    private final RectF mArcRect = new RectF();
    private final Path mPath = new Path();
    private boolean mShowProgress;
    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarView(Context context) {
        super(context);
        mPaint.setFilterBitmap(true);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setFilterBitmap(true);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setFilterBitmap(true);
    }

    public PlayerType getPlayerType() {
        return mPlayerType;
    }

    /**
     * Uses the level's default portrait, and picks the random progress art only for
     * PlayerLevel.RANDOM.
     */
    public void setPlayerLevel(PlayerLevel level) {
        setPlayerLevel(level, /*custom avatar id*/ 0, /*random*/ level == PlayerLevel.RANDOM);
    }

    public void setPlayerLevel(PlayerLevel level, int customAvatarImageId, boolean random) {
        // Ids are recomputed only when the level changes, so a repeat call with the same level
        // ignores a different customAvatarImageId or random flag. mPlayerType must already be set:
        // switching on a null enum throws NullPointerException. Types other than LEFT and RIGHT
        // leave both ids unchanged.
        if (mPlayerLevel != level) {
            mPlayerLevel = level;
            CoreWrapper.LevelInfo levelInfo = CoreWrapper.getLevelInfo(mPlayerLevel);
            switch (mPlayerType) {
                case LEFT:
                    mPortraitImageId = (customAvatarImageId == 0 ? levelInfo.leftAvatarImageId :
                            customAvatarImageId);
                    mProgressImageId = (!random ? levelInfo.leftProgressImageId :
                            R.drawable.avatar_progress_random_left);
                    break;
                case RIGHT:
                    mPortraitImageId = (customAvatarImageId == 0 ? levelInfo.rightAvatarImageId :
                            customAvatarImageId);
                    mProgressImageId = (!random ? levelInfo.rightProgressImageId :
                            R.drawable.avatar_progress_random_right);
                    break;
            }
            reloadBitmaps();
        }
    }

    @Override
    protected boolean onUnloadBitmaps() {
        // Each field is cleared before its bitmap is recycled, so later draws see null instead of
        // a recycled bitmap.
        if (mPortrait != null) {
            Bitmap bitmap = mPortrait;
            mPortrait = null;
            bitmap.recycle();
        }
        if (mProgressBitmap != null) {
            Bitmap bitmap = mProgressBitmap;
            mProgressBitmap = null;
            bitmap.recycle();
        }
        return true;
    }

    @Override
    protected boolean onLoadBitmaps() {
        // Returning false means nothing was loaded, because artwork can only be chosen once both
        // type and level are known.
        if (mPlayerType == null || mPlayerLevel == null) {
            return false;
        }
        Bitmap background;
        // Any type other than LEFT gets the right-side background.
        switch (mPlayerType) {
            case LEFT:
                background = BitmapFactory.decodeResource(getResources(),
                        R.drawable.avatar_background_left);
                break;
            default:
                background = BitmapFactory.decodeResource(getResources(),
                        R.drawable.avatar_background_right);
                break;
        }
        // The portrait is flattened into one ARGB_8888 bitmap the size of the background. The
        // level image is drawn unscaled at its top-left corner, and each source bitmap is recycled
        // once it has been copied.
        Bitmap portrait = Bitmap.createBitmap(background.getWidth(), background.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(portrait);
        canvas.drawBitmap(background, 0, 0, null);
        background.recycle();
        if (mPortraitImageId != 0) {
            Bitmap image = BitmapFactory.decodeResource(getResources(), mPortraitImageId);
            canvas.drawBitmap(image, 0, 0, null);
            image.recycle();
        }
        mPortrait = portrait;
        mPortraitRect.set(0, 0, mPortrait.getWidth(), mPortrait.getHeight());

        // With a zero progress id, mProgressBitmap and mProgressRect are left as they were.
        if (mProgressImageId != 0) {
            mProgressBitmap = BitmapFactory.decodeResource(getResources(), mProgressImageId);
            mProgressRect.set(0, 0, mProgressBitmap.getWidth(), mProgressBitmap.getHeight());
        }
        return true;
    }

    public PlayerLevel getPlayerLevel() {
        return mPlayerLevel;
    }

    public void setPlayerType(PlayerType playerType) {
        mPlayerType = playerType;
        reloadBitmaps();
    }

    public void setProgress(boolean show, int value) {
        mShowProgress = show;
        // Hiding the progress also resets the value to 0.
        mProgress = show ? value : 0;
        invalidateBuffer();
    }

    @Override
    protected void onCreateBuffer(Canvas canvas, int bufferWidth, int bufferHeight) {
        // The portrait and the progress bitmap are both stretched over the whole buffer.
        mBufferRect.set(0, 0, bufferWidth, bufferHeight);
        mArcRect.set(mBufferRect);
    }

    @Override
    protected void onBufferedDraw(Canvas canvas, int width, int height) {
        if (mPortrait != null) {
            canvas.drawBitmap(mPortrait, mPortraitRect, mBufferRect, mPaint);
        }
        // A value of 100 or more, or a negative value, draws no progress. A value of 0 draws the
        // whole progress bitmap without clipping.
        if (mShowProgress && mProgress < 100 && mProgressBitmap != null) {
            if (mProgress == 0) {
                canvas.drawBitmap(mProgressBitmap, mProgressRect, mArcRect, mPaint);
            } else if (mProgress > 0) {
                // Android arc angles start at three o'clock and run clockwise, hence the -90. The
                // wedge starts progress*3.6 degrees past twelve o'clock and runs back to twelve,
                // less half a degree. For example, 25 gives start 0 and sweep 269.5, and 75 gives
                // start 180 and sweep 89.5.
                float startAngle = ((float)mProgress / 100) * 360 - 90;
                mPath.rewind();
                mPath.addArc(mArcRect, startAngle, 270 - startAngle - 0.5f);
                // Closing the arc at the centre turns it into a pie slice for the clip.
                mPath.lineTo(mArcRect.centerX(), mArcRect.centerY());
                // Because restore sits in finally, the clip is removed even if drawing throws, so
                // it cannot affect later buffer draws.
                canvas.save();
                try {
                    canvas.clipPath(mPath);
                    canvas.drawBitmap(mProgressBitmap, mProgressRect, mArcRect, mPaint);
                } finally {
                    canvas.restore();
                }
            }
        }
    }
}
