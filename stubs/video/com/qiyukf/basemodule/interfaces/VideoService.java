/*
 * Stand-in for the optional video module's service interface (not the real module, which can't be
 * had here); on the test classpath only, so the library still runs without it.
 */
package com.qiyukf.basemodule.interfaces;

import android.content.Context;

import org.json.JSONObject;

public interface VideoService {

    void receiveCmd(int cmd, String json);

    int getVideoVersion();

    void openAnswerAndDialing(Context context, JSONObject responseExt);

    boolean isSupportVideo(Context context, String entranceId, String serviceJid, int userType, String extension);
}
