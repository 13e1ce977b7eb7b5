package com.qiyukf.unicorn.util;

import android.content.res.Configuration;

import com.qiyukf.unicorn.UnicornSdk;

public final class DarkModeUtils {

    /**
     * Whether the app is shown in the system's dark (night) mode.
     */
    public static boolean isDarkMode() {
        // Masking keeps only the night bits of uiMode, since other flags share the field.
        int mode = UnicornSdk.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
