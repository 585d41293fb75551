package com.norvora.school.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Builds contexts whose resources speak a chosen language.
 */
public class LocaleHelper {

    /**
     * Makes languageCode (a bare code such as "en" or "ar") the default and returns a context
     * configured for it; texts read through that context's resources come in that language.
     */
    public static Context setLocale(Context context, String languageCode) {
        // Builds the locale from the bare code alone, with no country or variant.
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        // Copies the current configuration so only the locale and the direction change; the passed
        // context's own resources keep theirs.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Follows the locale's direction, so a code such as "ar" lays screens out right to left.
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
