/*
 * Stand-in for the instant-messaging link (not the real one, which can't be had here): it keeps
 * each sent message, its session id and JSON, in an outbox that a caller can read, and logs it.
 */
package com.qiyukf.stub.im;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ImLink {

    private static final List<String[]> OUTBOX = new ArrayList<>();

    public static synchronized void send(String sessionId, String json) {
        OUTBOX.add(new String[]{sessionId, json});
        Log.i("ImLink", "send to " + sessionId + ": " + json);
    }

    /** The messages sent so far, each as {session id, JSON}. */
    public static synchronized List<String[]> outbox() {
        return new ArrayList<>(OUTBOX);
    }
}
