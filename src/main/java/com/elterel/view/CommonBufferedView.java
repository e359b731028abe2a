/*
 * Keeps an off-screen ARGB bitmap the size of the view, repaints it through onBufferedDraw only
 * after it is marked stale, and copies it to the screen on every draw. The first buffer is made in
 * onSizeChanged, because attach alone has no size yet; detach frees it, and a later attach
 * recreates it at the last size. Optional hooks let subclasses load and release their own bitmaps
 * around attach and detach, and repainting waits until they report them loaded.
 */
package com.elterel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public abstract class CommonBufferedView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas mBufferCanvas;
    private Bitmap mBufferBitmap = null;
    private boolean mBufferCreated;
    private boolean mBufferValid;
    private int mBufferHeight;
    private int mBufferWidth;
    private boolean mAttachedToWindow;
    private boolean mBitmapsLoaded;
    
    public CommonBufferedView(Context context) {
        super(context);
        
        // The framework drawing cache is turned off in every constructor, as the view keeps its
        // own bitmap buffer.
        setWillNotCacheDrawing(true);
    }

    public CommonBufferedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotCacheDrawing(true);
    }

    public CommonBufferedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotCacheDrawing(true);
    }
    
    protected void onCreateBuffer(Canvas canvas, int width, int height) {
    }
    
    protected boolean onLoadBitmaps() { 
        return true; 
    }
    
    /**
     * Returns true once the subclass has released its bitmaps; the default false keeps them
     * counted as loaded, so reloadBitmaps then does nothing.
     */
    protected boolean onUnloadBitmaps() { 
        return false; 
    }
    
    protected abstract void onBufferedDraw(Canvas canvas, int width, int height);
    
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        mAttachedToWindow = true;

        createBuffer();
        
        if (!mBitmapsLoaded) {
            mBitmapsLoaded = onLoadBitmaps();
        }
    }
    
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        mAttachedToWindow = false;
        
        destroyBuffer();
        
        if (mBitmapsLoaded) {
            mBitmapsLoaded = !onUnloadBitmaps();
        }

    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mBufferCreated) {
            if (mBitmapsLoaded && !mBufferValid) {
                // Clearing first stops the new frame from being drawn over the old one; without
                // loaded bitmaps the previous contents, transparent for a fresh buffer, are shown
                // instead.
                mBufferBitmap.eraseColor(Color.TRANSPARENT);
                onBufferedDraw(mBufferCanvas, mBufferWidth, mBufferHeight);
                mBufferValid = true;
            }
             
            canvas.drawBitmap(mBufferBitmap, 0, 0, mPaint);
        }
    }
    
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        setBufferSize(w, h);
    }
   
    protected final void reloadBitmaps() {
        if (mAttachedToWindow) {
            // Loaded bitmaps are unloaded first and reloaded only if that succeeds, then the
            // buffer is marked stale for the next draw.
            if (!mBitmapsLoaded || onUnloadBitmaps()) {
            	mBitmapsLoaded = onLoadBitmaps();
                invalidateBuffer();
            }
        }
    }
    
    protected final void invalidateBuffer() {
        mBufferValid = false;
        invalidate();
    }

    private void setBufferSize(int w, int h) {
        // Recreates the buffer only on first use or a real size change, so relayouts at the same
        // size keep the contents.
        if (!mBufferCreated || (mBufferWidth != w) || (mBufferHeight != h)) {
            mBufferWidth = w;
            mBufferHeight = h;
            
            if (mBufferCreated) {
                destroyBuffer();
            }
            createBuffer();
        }
    }
    
    private void createBuffer() {
        if (!mBufferCreated && mBufferWidth != 0 && mBufferHeight != 0) {
            mBufferBitmap = Bitmap.createBitmap(mBufferWidth, mBufferHeight, Bitmap.Config.ARGB_8888);
            if (mBufferCanvas != null) {
                mBufferCanvas.setBitmap(mBufferBitmap);
            } else {
                mBufferCanvas = new Canvas(mBufferBitmap);
            }
            onCreateBuffer(mBufferCanvas, mBufferWidth, mBufferHeight);
            mBufferCreated = true;
            mBufferValid = false;
        }
    }
    
    @SuppressWarnings("deprecation")
    private void destroyBuffer() {
        if (mBufferCreated) {
            mBufferCreated = false;
            mBufferValid = false;
            
            Bitmap temp = mBufferBitmap;
            mBufferBitmap = null;
            // From Ice Cream Sandwich on, the canvas is detached and reused by createBuffer; older
            // versions drop it and a new one is built. The old bitmap is recycled last.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mBufferCanvas.setBitmap(null);
            } else {
                mBufferCanvas = null;
            }
            temp.recycle();
        }
    }

}
