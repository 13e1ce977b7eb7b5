/*
 * Bridges to an optional video module through reflection, so callers work whether or not that
 * module is present. getVideoService resolves the service once through a static getService lookup
 * and caches both the outcome and the instance. Each public method asks it first and returns a
 * neutral value (nothing, 0 or false) when no service is found. Otherwise it looks up the
 * interface method by name and exact parameter types, invokes it, and logs and swallows any
 * failure.
 */
package com.qiyukf.unicorn.video;

import android.content.Context;

import com.qiyukf.module.log.UnicornLog;

import org.json.JSONObject;

/**
 * 视频服务反射调用助手类
 */
public final class VideoServiceHelper {

    private static final String TAG = "VideoServiceHelper";

    private static final String SERVICE_CLASS = "com.qiyukf.basemodule.ServiceHelper";
    private static final String VIDEO_SERVICE_CLASS = "com.qiyukf.basemodule.interfaces.VideoService";

    /**
     * Null means the lookup has not run yet; true or false records its outcome, so a failed lookup
     * is never retried.
     */
    private static Boolean serviceLoaded = null;
    private static Object videoService = null;

    private static Object getVideoService() {
        if (serviceLoaded == null) {
            try {
                Class<?> serviceClass = Class.forName(SERVICE_CLASS);
                Class<?> videoServiceClass = Class.forName(VIDEO_SERVICE_CLASS);
                // getService is invoked statically (null receiver) with the interface class as
                // argument; if it returns null, serviceLoaded is still true and callers simply get
                // null.
                videoService = serviceClass.getMethod("getService", Class.class).invoke(null, videoServiceClass);
                serviceLoaded = true;
            } catch (Throwable t) {
                serviceLoaded = false;
                UnicornLog.i(TAG, "base module not available, video features disabled.");
            }
        }
        return serviceLoaded ? videoService : null;
    }

    public static boolean isAvailable() {
        return getVideoService() != null;
    }

    // ========== VideoService 方法 ==========

    /**
     * 处理视频相关指令 (receiveCmd)
     *
     * @param cmd  指令类型
     * @param json 指令内容
     */
    public static void invokeVideoCmd(int cmd, String json) {
        Object service = getVideoService();
        if (service == null) {
            return;
        }
        try {
            Class<?> serviceClass = Class.forName(VIDEO_SERVICE_CLASS);
            // The int cmd is boxed for invoke and unboxed again to match the int.class parameter
            // type.
            serviceClass.getMethod("receiveCmd", int.class, String.class).invoke(service, cmd, json);
        } catch (Throwable t) {
            UnicornLog.e(TAG, "invokeVideoCmd failed, cmd=" + cmd, t);
        }
    }

    /**
     * 获取视频模块版本号 (getVideoVersion)
     */
    public static int getVideoVersion() {
        Object service = getVideoService();
        if (service == null) {
            UnicornLog.i(TAG, "getVideoVersion Video service is not available");
            return 0;
        }
        try {
            Class<?> serviceClass = Class.forName(VIDEO_SERVICE_CLASS);
            Object result = serviceClass.getMethod("getVideoVersion").invoke(service);
            // Only a boxed Integer is accepted; null or any other type falls through to 0, which
            // callers cannot tell apart from a missing module.
            if (result instanceof Integer) {
                return (Integer) result;
            }
            String typeName = result == null ? "null" : result.getClass().getName();
            UnicornLog.e(TAG, "getVideoVersion returned unexpected type: " + typeName);
            return 0;
        } catch (Throwable t) {
            UnicornLog.e(TAG, "getVideoVersion failed", t);
            return 0;
        }
    }

    /**
     * 打开接听/拨打界面 (openAnswerAndDialing)
     */
    public static void openAnswerAndDialing(Context context, JSONObject responseExt) {
        // A null context returns before getVideoService, so it never triggers the one-time module
        // lookup.
        if (context == null) {
            return;
        }
        Object service = getVideoService();
        if (service == null) {
            return;
        }
        try {
            Class<?> serviceClass = Class.forName(VIDEO_SERVICE_CLASS);
            serviceClass.getMethod("openAnswerAndDialing", Context.class, JSONObject.class)
                    .invoke(service, context, responseExt);
        } catch (Throwable t) {
            UnicornLog.e(TAG, "openAnswerAndDialing failed", t);
        }
    }

    /**
     * 是否支持音视频会话 (isSupportVideo)
     */
    public static boolean isSupportVideo(Context context, String entranceId,
            String serviceJid, int userType, String extension) {
        Object service = getVideoService();
        if (service == null) {
            UnicornLog.i(TAG, "isSupportVideo Video service is not available");
            return false;
        }
        try {
            Class<?> serviceClass = Class.forName(VIDEO_SERVICE_CLASS);
            Object result = serviceClass
                    .getMethod("isSupportVideo", Context.class, String.class, String.class,
                            int.class, String.class)
                    .invoke(service, context, entranceId, serviceJid, userType, extension);
            // A null or non-Boolean result yields false, the same as when the service is
            // unavailable.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable t) {
            UnicornLog.e(TAG, "isSupportVideo failed", t);
            return false;
        }
    }

}
