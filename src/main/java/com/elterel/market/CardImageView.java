package com.elterel.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Обзор, который отображает изображение карты
 *
 */
public class CardImageView extends View {

    /**
     * Изображение карты
     */
    private Bitmap mBitmap;
    /**
     * Состояние выбора виджета
     */
    private boolean mSelected;

    /**
     * Кисть для полупрозрачной отрисовки невыбранного изображения
     */
    private final Paint mAlphaPaint;

    /**
     * Создать новый CardImageView
     *
     * @param context Контекст приложения
     */
    public CardImageView(Context context) {
        this(context, null, 0);
    }

    /**
     * Создать новый CardImageView
     *
     * @param context Контекст приложения
     * @param attrs   Набор атрибутов
     */
    public CardImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Создать новый CardImageView
     *
     * @param context  Контекст приложения
     * @param attrs    Набор атрибутов
     * @param defStyle Стиль
     */
    public CardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAlphaPaint = new Paint();
        // Alpha 64 of 255 draws an unselected image at about a quarter opacity. A selected image
        // is drawn with a null paint, so it is fully opaque.
        mAlphaPaint.setAlpha(64);
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
    }


    /**
     * Установить Bitmap виджета
     *
     * @param bitmap Новый Bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        // This compares references, so the view redraws only when a different Bitmap object is
        // set.
        if (mBitmap != bitmap) {
            mBitmap = bitmap;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;

        // The desired size is the static card size set by MarketImageManager.init, and it is 0x0
        // before init. resolveSize lets an exact or at-most spec from the parent override it.
        width = MarketImageManager.getCardWidth();
        height = MarketImageManager.getCardHeight();

        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap is skipped, because drawing one throws.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // The image is centred by the card size, not the bitmap size. For example, a view 200
            // px wide with a 127 px card gives left = 36. If the view is smaller than the card,
            // the offset is negative.
            int left = (getWidth() - MarketImageManager.getCardWidth()) / 2;
            int top = (getHeight() - MarketImageManager.getCardHeight()) / 2;
            canvas.drawBitmap(mBitmap, left, top, mSelected ? null : mAlphaPaint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The view redraws only on a real change of state.
        if (mSelected != selected) {
            mSelected = selected;
            invalidate();
        }
    }
}
