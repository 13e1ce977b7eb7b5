package com.qiyukf.unicorn.common;

import android.Manifest;
import android.os.Build;

/**
 * Chosen once at class load. API 33 and later read media with READ_MEDIA_IMAGES and
 * READ_MEDIA_VIDEO, and older systems use READ_EXTERNAL_STORAGE.
 */
public final class PermissionConstants {

    /**
     * What reading the user's photos and videos needs on this system.
     */
    public static final String[] PHOTO_PERMISSIONS = Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
}
