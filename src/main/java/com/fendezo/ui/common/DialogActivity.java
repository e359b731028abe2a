/*
 * Base for dialog-style activities. The root layout is sized from a basic width and height, scaled
 * evenly to the screen. A subclass fills it in onInitDialog, and then a close button that finishes
 * the activity is placed near the top right. Download callbacks go to backgroundLoadingStarted and
 * backgroundLoadingEnded.
 */
package com.fendezo.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fendezo.R;

public abstract class DialogActivity extends AbstractGameActivity implements CommonHelper.WebViewTracker {

    public static class DialogLayout extends AbstractGameLayout {

        public DialogLayout(Context context) {
            super(context);
        }

        public void setBasicSize(int width, int height) {
            mBasicWidth = width;
            mBasicHeight = height;
        }

        @Override
        protected void onMeasure(int suggestedWidth, int suggestedHeight) {
            // The smaller scale factor keeps the basic aspect ratio, so the dialog fits both axes;
            // basic 400x300 with factors 2 and 1.5 measures 600x450.
            float factor = Math.min(getScreenScaleFactorX(), getScreenScaleFactorY());
            int w = Math.round(mBasicWidth*factor);
            int h = Math.round(mBasicHeight*factor);
            super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    protected DialogLayout mDialogLayout;

    @Override
    protected AbstractGameLayout createRootLayout() {
        mDialogLayout = new DialogLayout(this);
        return mDialogLayout;
    }

    private void addCloseButton() {
        View v = new View(this);
        v.setBackgroundResource(R.drawable.dialog_close_button);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view != null)
                    ((Activity) view.getContext()).finish();
            }
        });
        // A 58-unit square sits 19 units in from the right edge; basic width 400 puts it at x 323.
        mDialogLayout.addView(v, new AbstractGameLayout.LayoutParams((int) (mDialogLayout.mBasicWidth - 58.0F - 19.0F), 12, 58, 58));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first so a setBasicSize call here decides where the close button goes.
        onInitDialog();

        addCloseButton();
    }

    protected abstract void onInitDialog();

    /**
     * Returning false keeps the dialog open after onStop.
     */
    protected boolean closeOnStop() {
        return true;
    }

    @Override
    public void onDownloadStarted() {
        backgroundLoadingStarted(null);
    }

    @Override
    public void onDownloadFinished() {
        backgroundLoadingEnded(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (closeOnStop())
            finish();
    }
}
