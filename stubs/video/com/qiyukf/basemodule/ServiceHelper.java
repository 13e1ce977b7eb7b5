/*
 * Stand-in for the optional video module's service registry (not the real module, which can't be
 * had here); on the test classpath only. Its VideoService keeps each call it receives in CALLS and
 * answers version 3 and video support for entrance "video".
 */
package com.qiyukf.basemodule;

import android.content.Context;

import com.qiyukf.basemodule.interfaces.VideoService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ServiceHelper {

    public static final List<String> CALLS = new ArrayList<>();

    private static final VideoService VIDEO = new VideoService() {
        @Override
        public void receiveCmd(int cmd, String json) {
            CALLS.add("receiveCmd " + cmd + " " + json);
        }

        @Override
        public int getVideoVersion() {
            CALLS.add("getVideoVersion");
            return 3;
        }

        @Override
        public void openAnswerAndDialing(Context context, JSONObject responseExt) {
            CALLS.add("openAnswerAndDialing " + responseExt);
        }

        @Override
        public boolean isSupportVideo(Context context, String entranceId, String serviceJid, int userType, String extension) {
            CALLS.add("isSupportVideo " + entranceId);
            return "video".equals(entranceId);
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return type == VideoService.class ? (T) VIDEO : null;
    }
}
