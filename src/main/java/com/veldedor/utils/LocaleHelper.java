package com.veldedor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the stored app language to a context's resources.
 */
public class LocaleHelper {

    /**
     * Makes language the default locale and the locale of the context's resources, and returns a
     * context whose resources use it (for attachBaseContext).
     */
    public static Context setLocale(Context context, String language) {
        // Locale.setDefault changes the default for the whole process, not just for this context.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // This also changes the resources of the context passed in, so both that context and the
        // returned one use the locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
