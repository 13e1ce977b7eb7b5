/*
 * Static wrappers that pass the tag, message and optional throwable straight to android.util.Log
 * at info, warning or error level.
 */
package com.qiyukf.module.log;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log.
 */
public final class UnicornLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
