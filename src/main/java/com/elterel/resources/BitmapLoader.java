/*
 * Decodes PNG streams and resizes them either to one exact size or to a fixed height with the
 * width in proportion. A single Canvas, Paint and pair of Rects are reused across calls, so one
 * loader must not be used from two threads at once.
 */
package com.elterel.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.InputStream;

final class BitmapLoader
{
    private final BitmapFactory.Options mOptions = new BitmapFactory.Options();
    private final int mExactWidth;
    private final int mExactHeight;
    private final int mFixedHeight;
    private final Canvas mCanvas;
    private final Paint mPaint;
    private final Rect mSrcRect;
    private final Rect mDestRect;
    
    
    {
        mOptions.inDither = false;
        // No density scaling or dithering at decode time, so the size checks compare the source's
        // own pixel size.
        mOptions.inScaled = false;
        mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        
        mCanvas = new Canvas();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        
        mSrcRect = new Rect();
        mDestRect = new Rect();
    }
    
    
    public BitmapLoader(int width, int height, int fixedHeight)
    {
        mExactWidth = width;
        mExactHeight = height;
        mFixedHeight = fixedHeight;
    }
    
    
    public Bitmap loadScaledExactly(InputStream is)
    {
        Bitmap src = BitmapFactory.decodeStream(is, null, mOptions);
        if (src.getWidth() == mExactWidth && src.getHeight() == mExactHeight)
        {
            // Already the right size: returned as decoded, without a copy.
            return src;
        }
        
        // Left and top stay 0, so the whole source is stretched onto the whole destination with
        // filtering.
        mSrcRect.right = src.getWidth();
        mSrcRect.bottom = src.getHeight();
        mDestRect.right = mExactWidth;
        mDestRect.bottom = mExactHeight;
        
        Bitmap dest = Bitmap.createBitmap(mExactWidth, mExactHeight, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(dest);
        mCanvas.drawBitmap(src, mSrcRect, mDestRect, mPaint);
        
        // The decoded source is no longer needed once drawn, so its pixels are freed now.
        src.recycle();
        return dest;
    }
    
    
    public Bitmap loadScaledFitHeight(InputStream is)
    {
        Bitmap src = BitmapFactory.decodeStream(is, null, mOptions);
        if (src.getHeight() == mFixedHeight)
        {
            return src;
        }
        
        final float ratio = (float) mFixedHeight / src.getHeight();
        // Keeps the aspect ratio, e.g. a 200x300 source with fixed height 150 gives ratio 0.5 and
        // width 100.
        final int destWidth = Math.round(src.getWidth() * ratio);
        
        Bitmap dest = Bitmap.createBitmap(destWidth, mFixedHeight, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(dest);
        
        mSrcRect.right = src.getWidth();
        mSrcRect.bottom = src.getHeight();
        mDestRect.right = destWidth;
        mDestRect.bottom = mFixedHeight;
        
        mCanvas.drawBitmap(src, mSrcRect, mDestRect, mPaint);
        
        src.recycle();
        return dest;
    }
    
    
}
