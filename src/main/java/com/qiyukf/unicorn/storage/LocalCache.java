/*
 * Reads and writes SDK values in one private SharedPreferences file, "ysf_local_cache", each under
 * its own key. Every save goes through apply. Every getter returns a default when nothing was
 * stored: null for strings, 0 for times. The consultation scope config is the only value kept per
 * session, under a key built from a prefix and the session id.
 */
package com.qiyukf.unicorn.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.qiyukf.unicorn.UnicornSdk;

/**
 * Values the SDK keeps across starts, in the app's SharedPreferences.
 */
public final class LocalCache {

    private static final String KEY_BID = "bid";
    private static final String KEY_EMOJI_CACHE = "emoji_package_cache";
    private static final String KEY_EMOJI_TIME = "emoji_package_update_time";
    private static final String KEY_SETTING_CACHE = "company_setting_cache";
    private static final String KEY_SETTING_TIME = "company_setting_update_time";
    /**
     * A prefix only; the session id is appended, so session "42" is stored under
     * "consultation_scope_config_42".
     */
    private static final String KEY_SCOPE_CONFIG = "consultation_scope_config_";

    /**
     * Fetched anew on each call. Needs UnicornSdk's context to be set, otherwise the call on it
     * throws a NullPointerException.
     */
    static SharedPreferences preferences() {
        return UnicornSdk.getContext().getSharedPreferences("ysf_local_cache", Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a getter
     * called right after sees the new value.
     */
    public static void saveBid(String bid) {
        preferences().edit().putString(KEY_BID, bid).apply();
    }

    /**
     * Null when no bid was ever saved.
     */
    public static String getBid() {
        return preferences().getString(KEY_BID, null);
    }

    public static void saveEmojiPackageCache(String content) {
        preferences().edit().putString(KEY_EMOJI_CACHE, content).apply();
    }

    public static String getEmojiPackageCache() {
        return preferences().getString(KEY_EMOJI_CACHE, null);
    }

    public static void saveEmojiPackageUpdateTime(long time) {
        preferences().edit().putLong(KEY_EMOJI_TIME, time).apply();
    }

    public static long getEmojiPackageUpdateTime() {
        // 0 when never saved, so any real update time compares as newer.
        return preferences().getLong(KEY_EMOJI_TIME, 0);
    }

    public static void saveCompanySettingCache(String content) {
        preferences().edit().putString(KEY_SETTING_CACHE, content).apply();
    }

    public static String getCompanySettingCache() {
        return preferences().getString(KEY_SETTING_CACHE, null);
    }

    public static void saveCompanySettingUpdateTime(long time) {
        preferences().edit().putLong(KEY_SETTING_TIME, time).apply();
    }

    public static long getCompanySettingUpdateTime() {
        return preferences().getLong(KEY_SETTING_TIME, 0);
    }

    public static void saveConsultationScopeConfig(String sessionId, String json) {
        // A later save for the same session replaces the earlier JSON.
        preferences().edit().putString(KEY_SCOPE_CONFIG + sessionId, json).apply();
    }

    public static String getConsultationScopeConfig(String sessionId) {
        return preferences().getString(KEY_SCOPE_CONFIG + sessionId, null);
    }
}
