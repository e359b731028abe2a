package com.elterel.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds the display size in pixels as a bigger and a smaller side, so the values stay the same
 * when the device rotates.
 */
public class RealDisplaySize {

    private static final String TAG = RealDisplaySize.class.getSimpleName();
    private final int mBiggerScreenDimension;
    private final int mSmallerScreenDimension;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public RealDisplaySize(Context context) {

        Point displaySize = new Point();

        WindowManager        wm       = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display              display  = wm.getDefaultDisplay();

        // use native getRealSize for Build.VERSION.SDK_INT greater or equal to JELLY_BEAN_MR1,
        // otherwise try reflection and fall back to the plain display size

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getRealSize reports the full display without subtracting system decoration areas.
            display.getRealSize(displaySize);
        }
        else {
            if (!getRealDisplaySizeUsingReflection(display, displaySize)) {
                // Used only when reflection fails, so the size may be smaller than the physical
                // panel.
                displaySize.set(display.getWidth(), display.getHeight());
            }
        }

        // store the dimensions independent of the current orientation
        if (displaySize.x > displaySize.y) {
            mBiggerScreenDimension  = displaySize.x;
            mSmallerScreenDimension = displaySize.y;
        }
        else {
            mBiggerScreenDimension  = displaySize.y;
            mSmallerScreenDimension = displaySize.x;
        }
    }

     // This function is only needed if android version is prior to API 17.
     // It reads the raw display size through the hidden getRawWidth/getRawHeight methods.

    private static boolean getRealDisplaySizeUsingReflection(Display display, Point output) {
        try {

            Method mGetRawW  = Display.class.getMethod("getRawWidth");
            Method mGetRawH  = Display.class.getMethod("getRawHeight");

            int w = ((Integer) mGetRawW.invoke(display)).intValue();
            int h = ((Integer) mGetRawH.invoke(display)).intValue();

            output.set(w, h);
            return true;
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, "Error getting real display size using reflection", e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, "Error getting real display size using reflection", e);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, "Error getting real display size using reflection", e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, "Error getting real display size using reflection", e);
        }
        // Reached only after one of the caught exceptions has been logged; the caller then falls
        // back to the plain size.
        return false;
    }

    public int getBiggerScreenDimension() {
        return mBiggerScreenDimension;
    }

    public int getSmallerScreenDimension() {
        return mSmallerScreenDimension;
    }

    // Returns the smaller of the two ratios calculated between screen area and designed area.
    // In other words, if the screen is wider than the desired image, then the ratio Y is the smallest one;
    // otherwise, the ratio X is the smallest one.

    public float getMinScaleFactor(int originalBiggerDimension, int originalSmallerDimension) {
        // Example: a 2560x1080 screen against a 1280x720 design gives 2.0 and 1.5, so 1.5 is
        // returned. A zero original dimension gives Infinity or NaN rather than an exception.
        float screenScaleFactorX  = (float)mBiggerScreenDimension  / (float)originalBiggerDimension;
        float screenScaleFactorY  = (float)mSmallerScreenDimension / (float)originalSmallerDimension;
        float minScreenScaleFactor = Math.min(screenScaleFactorX, screenScaleFactorY);
        return minScreenScaleFactor;
    }
}
