/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves. Only the
 * members the app calls, written from its callers; it shows and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain empty view in the place of the banner. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    private AdSize mAdSize;

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    /** As tall as the banner would be, so the layout around it keeps the rest of the space. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                mAdSize == null ? 0 : mAdSize.getHeightInPixels(getContext()));
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
