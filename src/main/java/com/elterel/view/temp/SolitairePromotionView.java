/*
 * A promotion banner that wires its open and close buttons once inflated and logs each display.
 * Open sends the user to the market page of the non-premium solitaire package. Close hides the
 * banner and stores the dismissal in settings. The static helpers decide whether to show it at
 * all: never below Ice Cream Sandwich, and only when neither solitaire package has a launch
 * intent.
 */
package com.elterel.view.temp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elterel.R;
import com.elterel.analytics.EasyTracker;
import com.elterel.application.AbstractApplication;
import com.elterel.application.AbstractSettings;
import com.elterel.rating.RateBeggar;

public class SolitairePromotionView extends FrameLayout implements View.OnClickListener {

    private static final String SOLITAIRE_PREMIUM_PACKAGE = "com.elterel.solitaire.premium";
    private static final String SOLITAIRE_PACKAGE = "com.elterel.solitaire";

    public SolitairePromotionView(Context context) {
        super(context);
    }

    public SolitairePromotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolitairePromotionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must be in the inflated layout, because findViewById returns null for a missing
        // id and the call here would then throw.
        findViewById(R.id.open_promotion).setOnClickListener(this);
        findViewById(R.id.close_promotion).setOnClickListener(this);
        sendAnalytics("PromotionShown");
    }

    private void sendAnalytics(String label) {
        // In edit mode, such as a layout preview, no tracker event is sent.
        if (!isInEditMode()) {
            EasyTracker.getTracker().sendEvent("SolitairePromotion", label);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_promotion) {
            // The view's context must be an Activity, or this cast throws.
            RateBeggar.showMarket((Activity) getContext(), "market://details?id=" + SOLITAIRE_PACKAGE);
            sendAnalytics("PromotionOpened");
        } else if (v.getId() == R.id.close_promotion) {
            setVisibility(View.GONE);
            // The dismissal is written to settings as well as hiding this view instance.
            AbstractSettings.setShowSolitairePromotion(false);
            sendAnalytics("PromotionDismissed");
        }
    }

    public static boolean isSolitaireInstalled() {
        PackageManager pm = AbstractApplication.getInstance().getPackageManager();
        // The premium package is checked first; the free one only when premium gives no launch
        // intent.
        Intent intent = pm.getLaunchIntentForPackage(SOLITAIRE_PREMIUM_PACKAGE);

        if (intent == null) {
            intent = pm.getLaunchIntentForPackage(SOLITAIRE_PACKAGE);
        }

        return intent != null;
    }

    public static boolean shouldShowSolitairePromotion() {
        // Below API 14 this returns false whatever is installed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }

        return !isSolitaireInstalled();
    }
}
