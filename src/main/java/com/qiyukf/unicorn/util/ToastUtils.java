package com.qiyukf.unicorn.util;

import android.widget.Toast;

import com.qiyukf.unicorn.UnicornSdk;

/**
 * Short toasts in the app's context; call on the main thread.
 */
public final class ToastUtils {

    public static void show(int resId) {
        show(UnicornSdk.getContext().getString(resId));
    }

    public static void show(String text) {
        // Needs the SDK context set. It uses that context rather than an activity's.
        Toast.makeText(UnicornSdk.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
