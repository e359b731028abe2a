/*
 * Application subclass that stores itself as a static singleton in its constructor and gives the
 * base class its Myriad Pro fonts, a PrefSettings instance and the tracking id. When the locale
 * changes, it calls CityManager.release() after the base handling.
 */
package com.fendezo;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.elterel.application.AbstractApplication;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.tour.CityManager;

public class PrefApplication extends AbstractApplication {
    private static PrefApplication sInstance;

    public static PrefApplication getInstance() {
        return sInstance;
    }

    public PrefApplication() {
        super();
        // getInstance() returns null until the framework has constructed the application.
        sInstance = this;
    }

    @Override
    protected void onLocaleChanged() {
        super.onLocaleChanged();
        CityManager.release();
    }

    @Override
    protected Typeface onGetRegularFont() {
        return ResourcesCompat.getFont(this, R.font.myriad_pro);
    }

    @Override
    protected Typeface onGetSemiboldFont() {
        return ResourcesCompat.getFont(this, R.font.myriad_pro_semibold);
    }

    @Override
    protected PrefSettings onCreateSettings() {
        return new PrefSettings(this);
    }

    @Override
    protected String getTrackingId() {
        return "UA-XXXXXXXX-X";
    }
}
