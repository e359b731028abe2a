package com.elterel.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Applies the full-screen setting to an activity: the window's full-screen flag, and on focus the
 * immersive system UI flags. Call setFullScreen, then onCreate before the content is set.
 */
public class FullScreenHelper {
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    private Activity mActivity;
    private boolean mFullScreen;

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
        applyWindowFlags();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && mActivity != null) {
            applyWindowFlags();
            mActivity.getWindow().getDecorView().setSystemUiVisibility(mFullScreen ? IMMERSIVE_FLAGS : 0);
        }
    }

    private void applyWindowFlags() {
        if (mFullScreen) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
