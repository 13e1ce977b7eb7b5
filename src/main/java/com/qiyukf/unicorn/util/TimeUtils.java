package com.qiyukf.unicorn.util;

import android.content.Context;
import android.text.format.DateFormat;

public final class TimeUtils {

    /**
     * Date and time of the moment, with the clock the user has chosen (24 or 12 hours).
     */
    public static String formatTime(Context context, long millis) {
        // The time part follows the user's 12- or 24-hour setting. The date part is the same
        // either way.
        String pattern = DateFormat.is24HourFormat(context) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd h:mm a";
        return DateFormat.format(pattern, millis).toString();
    }
}
