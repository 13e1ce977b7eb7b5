/*
 * Built with with, set up with permissions and callback, then started with request. request asks
 * only for the permissions not yet granted and keeps the callback in a static table under a fresh
 * request code. onRequestPermissionsResult takes the callback out by that code and picks which
 * method to call from the grant results. All requesters share the table, and every access to it
 * holds its lock.
 */
package com.qiyukf.unicorn.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for the permissions that are missing and reports the answer: onAllowed when
 * all are granted, onGuarantee when some are, onDenied when none are. The system answers the
 * host activity, which hands it on through {@link #onRequestPermissionsResult}.
 */
public final class PermissionRequester {

    public interface Callback {
        void onAllowed();

        void onDenied();

        void onGuarantee();

        void onNotPorcessEvent();
    }

    /**
     * Callbacks waiting for an answer, by request code. Each entry is removed when its answer
     * arrives.
     */
    private static final SparseArray<Callback> PENDING = new SparseArray<>();
    /**
     * Raised by one for each request that needs the system, so waiting requests never share a
     * code.
     */
    private static int nextRequestCode = 0x5A00;

    private final Activity activity;
    /**
     * Empty by default, so request with no permissions set calls onAllowed at once.
     */
    private String[] permissions = new String[0];
    private Callback callback;

    private PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    public PermissionRequester permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequester callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Nothing is missing: onAllowed runs right away on the calling thread, and no request code
        // is used.
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onAllowed();
            }
            return;
        }
        int requestCode;
        synchronized (PENDING) {
            requestCode = nextRequestCode++;
            // A null callback is stored too; its answer then returns false, as for an unknown
            // code.
            PENDING.put(requestCode, callback);
        }
        // Only the missing permissions are asked for, so grantResults later covers just those.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /**
     * True for an empty array.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The host activity hands its onRequestPermissionsResult here; returns whether the request was
     * one of these.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback;
        synchronized (PENDING) {
            callback = PENDING.get(requestCode);
            // Removed at once, so a second answer for the same code returns false.
            PENDING.remove(requestCode);
        }
        if (callback == null) {
            return false;
        }
        int granted = 0;
        for (int result : grantResults) {
            granted += result == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        }
        // With three asked and three granted, onAllowed runs. With two of three, onGuarantee runs.
        // With none granted, or an empty grantResults, onDenied runs.
        if (grantResults.length > 0 && granted == grantResults.length) {
            callback.onAllowed();
        } else if (granted > 0) {
            callback.onGuarantee();
        } else {
            callback.onDenied();
        }
        return true;
    }
}
