package com.elterel.application;

import org.robolectric.util.ReflectionHelpers;

/**
 * AbstractSettings keeps its instance, storage and adapter in statics, which outlive the
 * application of one test. Dropping them makes the settings of the next call those of the current
 * application, the file its screens write.
 */
public final class FreshSettings {
    private FreshSettings() {
    }

    public static void reset() {
        for (String field : new String[] {"sInstance", "sStorage", "sUserSettingsAdapter"}) {
            ReflectionHelpers.setStaticField(AbstractSettings.class, field, null);
        }
    }
}
