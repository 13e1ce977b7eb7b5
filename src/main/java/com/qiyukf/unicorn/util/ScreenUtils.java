/*
 * Converts dp to whole pixels using the display density of the SDK's context, or of the system
 * resources when no context is set.
 */
package com.qiyukf.unicorn.util;

import android.content.res.Resources;

import com.qiyukf.unicorn.UnicornSdk;

public final class ScreenUtils {

    public static int dpToPx(float dp) {
        Resources resources = UnicornSdk.getContext() != null ? UnicornSdk.getContext().getResources() : Resources.getSystem();
        // Rounded to the nearest pixel, so 4 dp at density 2.75 gives 11 px.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
