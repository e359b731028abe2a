/*
 * Application subclass that records itself in a static field when it is constructed, so static
 * getters can reach the running application. It supplies the fonts, the settings object and the
 * locale-change handling that the base class asks for. It also lazily creates one shared
 * PrefCipher bound to that application.
 */
package com.fendezo.ui.common;

import android.graphics.Typeface;

import com.elterel.application.AbstractApplication;
import com.fendezo.R;
import com.fendezo.logic.PrefCipher;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.tour.CityManager;

public class PrefApplication extends AbstractApplication {

    private static PrefApplication sInstance;
    
    public static PrefApplication getPrefApplication() {
        return sInstance;
    }
    
    /**
     * Returns the same object as getPrefApplication, typed as the base class.
     */
    public static AbstractApplication getInstance() {
        return getPrefApplication();
    }

    public PrefApplication() {
        sInstance = this;
    }
    
    @Override
    protected void onLocaleChanged() {
        CityManager.release();
    }

    @Override
    protected Typeface onGetRegularFont() {
        return getFont(R.string.font_regular);
    }

    @Override
    protected Typeface onGetSemiboldFont() {
        return getFont(R.string.font_semibold);
    }

    @Override
    protected PrefSettings onCreateSettings() {
        return new PrefSettings(this);
    }
    
    private static PrefCipher sCipher;
    public static PrefCipher getCipher() {
        // The cipher is created on the first call and reused afterwards. By then sInstance, which
        // the constructor sets, must be non-null.
        if (sCipher == null) {
            sCipher = new PrefCipher(sInstance);
        }
        return sCipher;
    }
}
