package com.qiyukf.unicorn;

import android.content.Context;

import com.qiyukf.nimlib.util.JsonUtils;
import com.qiyukf.nimlib.ysf.attach.AttachBinder;
import com.qiyukf.unicorn.api.UnicornOptions;
import com.qiyukf.unicorn.protocol.attach.consult.ConsultationScopeConfig;
import com.qiyukf.unicorn.session.SessionInfo;
import com.qiyukf.unicorn.storage.LocalCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The SDK's entry point: a host app calls {@link #init} once, and the SDK reads the context, the
 * app key and the options from here.
 */
public final class UnicornSdk {

    /**
     * The instance is created eagerly, and only its session map is per-instance state.
     */
    private static final UnicornSdk INSTANCE = new UnicornSdk();

    /**
     * These are null until init runs, and a later init replaces all three.
     */
    private static Context context;
    private static String appKey;
    private static UnicornOptions options;

    /**
     * A ConcurrentHashMap, so it rejects null keys and null values.
     */
    private final Map<String, SessionInfo> sessionInfoMap = new ConcurrentHashMap<>();

    private UnicornSdk() {
    }

    public static void init(Context context, String appKey, UnicornOptions options) {
        // Keeping the application context means a passed-in Activity is not held past its life.
        UnicornSdk.context = context.getApplicationContext();
        UnicornSdk.appKey = appKey;
        // Null options become defaults, so getOptions never returns null once init has run.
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

    /**
     * The open sessions, by session id.
     */
    public Map<String, SessionInfo> getSessionInfoMap() {
        return sessionInfoMap;
    }

    /**
     * The config that ConsultationScopeConfig.save() kept for the session, or null.
     */
    public ConsultationScopeConfig getConsultationScopeConfig(String sessionId) {
        // Both a missing stored config and unreadable JSON give null. Each call builds a fresh
        // instance from storage.
        JSONObject json = JsonUtils.parse(LocalCache.getConsultationScopeConfig(sessionId));
        if (json == null) {
            return null;
        }
        ConsultationScopeConfig config = new ConsultationScopeConfig();
        AttachBinder.bind(config, json);
        return config;
    }
}
