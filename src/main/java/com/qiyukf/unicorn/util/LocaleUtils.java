package com.qiyukf.unicorn.util;

import android.content.Context;

import java.util.Locale;

public final class LocaleUtils {

    /**
     * The locale the context's resources are shown in.
     */
    public static Locale getLocale(Context context) {
        // The first, most preferred locale. getLocales needs API 24.
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
