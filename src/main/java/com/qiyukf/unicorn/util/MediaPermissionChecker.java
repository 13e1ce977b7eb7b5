/*
 * Answers whether the image-media or the storage read permission is granted, through one shared
 * instance, using the context's own permission check.
 */
package com.qiyukf.unicorn.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Whether the app may read the user's media.
 */
public final class MediaPermissionChecker {

    private static final MediaPermissionChecker INSTANCE = new MediaPermissionChecker();

    public static MediaPermissionChecker getInstance() {
        return INSTANCE;
    }

    public boolean hasImagePermission(Context context) {
        // READ_MEDIA_IMAGES exists from API 33, so below that level this is false whatever was
        // granted, and the check is never run.
        return Build.VERSION.SDK_INT >= 33 && granted(context, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public boolean hasStoragePermission(Context context) {
        // No version check: asks about READ_EXTERNAL_STORAGE at any API level.
        return granted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
