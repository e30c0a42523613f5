/*
 * Returns either the base context unchanged or a new context whose configuration carries the saved
 * language. Callers must use the returned context for the locale to apply.
 */
package com.seldato.book.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the language chosen on the language screen (preference LANGUAGE, "zh" or "en"); with no
 * choice saved the system language stays.
 */
public class LocaleUtils {

    public static Context applyLocale(Context base) {
        String lang = PreferenceUtil.loadString(base, "LANGUAGE");
        if (TextUtils.isEmpty(lang)) return base;
        // Works on a copy so the base context's own configuration is not changed.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // "zh" maps specifically to Simplified Chinese; any other saved code, such as "en",
        // becomes a language-only Locale.
        config.setLocale("zh".equals(lang) ? Locale.SIMPLIFIED_CHINESE : new Locale(lang));
        return base.createConfigurationContext(config);
    }
}
