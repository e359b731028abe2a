/*
 * Maps the orientation preference choices to Android ActivityInfo orientation constants, and
 * reports whether a choice is landscape.
 */
package com.fendezo.ui.common.settings;

import android.content.pm.ActivityInfo;

public enum ScreenOrientation {
    SENSOR_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
    SENSOR_PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    ;

    public final int androidOrientation;

    private ScreenOrientation(int androidOrientation) {
        this.androidOrientation = androidOrientation;
    }

    /**
     * Sensor and fixed landscape both count; either portrait returns false.
     */
    public boolean isLandscape() {
        return (this == SENSOR_LANDSCAPE || this == LANDSCAPE);
    }
}
