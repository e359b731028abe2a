/*
 * Wraps one AdMob banner view that is attached to a caller-supplied parent the first time it is
 * shown and moved on later shows. Callers register layout parameters under integer location keys
 * and then show the banner by key or with explicit parameters. The first show also makes the only
 * ad request, so later shows and hides just move or toggle the same view. pause, resume and
 * destroy pass the activity lifecycle on to the view.
 */
package com.elterel.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdManager {
    private final AdView mAdView;
    private final SparseArray<ViewGroup.LayoutParams> mLayoutParamsMap = new SparseArray<ViewGroup.LayoutParams>();
    private final ViewGroup mParent;
    private AdRequest mAdRequest;

    public AdManager(Activity activity, ViewGroup parent, String unitId, AdSize size) {
        super();
        mAdView = new AdView(activity);
        mAdView.setAdUnitId(unitId);
        mAdView.setAdSize(size);
        // The software layer is used only on API 19 exactly; other versions keep the default layer
        // type.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mParent = parent;
    }

    public void registerAdLocation(int location, ViewGroup.LayoutParams params) {
        mLayoutParamsMap.put(location, params);
    }

    public boolean multipleLocationsSupported() {
        return mLayoutParamsMap.size() > 0;
    }

    public void show(int location) {
        ViewGroup.LayoutParams params = mLayoutParamsMap.get(location);
        // An unregistered key fails at once instead of adding the banner with null parameters.
        if(params == null)
            throw new IllegalStateException("Unknow ad location: " + location);
        show(params);
    }

    public void show(ViewGroup.LayoutParams params) {
        if(mAdView.getParent() == null) {
            mParent.addView(mAdView, params);
        } else {
            mAdView.setLayoutParams(params);
            mAdView.bringToFront();
        }
        mAdView.setVisibility(View.VISIBLE);
        // mAdRequest also serves as a loaded-once flag, so only the first show loads an ad.
        if(mAdRequest == null) {
            mAdRequest = new AdRequest.Builder().build();
            mAdView.loadAd(mAdRequest);
        }
    }

    public void hide() {
        mAdView.setVisibility(View.GONE);
    }

    public void destroy() {
        mParent.removeView(mAdView);
        mAdView.destroy();
    }

    public int getAdWidth(Context context) {
        return AdSize.BANNER.getWidthInPixels(context);
    }

    public void pause() {
        mAdView.pause();
    }

    public void resume() {
        mAdView.resume();
    }
}
