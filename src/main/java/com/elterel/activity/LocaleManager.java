package com.elterel.activity;

import android.content.Context;
import android.content.res.Configuration;

import com.elterel.application.AbstractSettings;

import java.util.Locale;

/**
 * Gives contexts whose resources use the language chosen in the settings.
 */
public final class LocaleManager {
    private LocaleManager() {
    }

    /**
     * The base itself when its locale already has the chosen language, else a copy localized to it.
     */
    public static Context maybeUpdateLanguage(Context base) {
        final String language = AbstractSettings.getLanguage();
        if (base.getResources().getConfiguration().locale.getLanguage().equals(language)) {
            return base;
        }
        return createLocalizedContext(base, new Locale(language));
    }

    public static Context createLocalizedContext(Context context, Locale locale) {
        final Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
