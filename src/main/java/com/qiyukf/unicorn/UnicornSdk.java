package com.qiyukf.unicorn;

import android.content.Context;

import com.qiyukf.unicorn.api.UnicornOptions;

/**
 * The SDK's entry point: a host app calls {@link #init} once, and the SDK reads the context, the
 * app key and the options from here.
 */
public final class UnicornSdk {

    private static final UnicornSdk INSTANCE = new UnicornSdk();

    private static Context context;
    private static String appKey;
    private static UnicornOptions options;

    private UnicornSdk() {
    }

    public static void init(Context context, String appKey, UnicornOptions options) {
        UnicornSdk.context = context.getApplicationContext();
        UnicornSdk.appKey = appKey;
        UnicornSdk.options = options == null ? new UnicornOptions() : options;
    }

    public static UnicornSdk getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static UnicornOptions getOptions() {
        return options;
    }
}
