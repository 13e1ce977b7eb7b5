/*
 * Builds and starts the picker intent for a set of media types and a maximum count. The result
 * goes back to the calling activity. The chosen types decide the filters: the photo picker takes
 * at most one wildcard type, and the older content chooser takes a list of exact MIME types.
 */
package com.qiyukf.unicorn.mediaselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Opens the system's media picker for a result: the photo picker where the system has one (API
 * 33), else the document chooser. The picked URIs come back to onActivityResult with requestCode.
 */
public final class Matisse {

    public static void startSelectMediaFile(Activity activity, Set<MimeType> types, int maxCount, int requestCode) {
        List<String> mimeTypes = new ArrayList<>();
        boolean images = false;
        boolean videos = false;
        for (MimeType type : types) {
            mimeTypes.add(type.mimeType);
            // The flags are only ever set, never cleared, so after the loop they tell whether any
            // image type and any video type was asked for.
            images |= type.mimeType.startsWith("image/");
            videos |= type.mimeType.startsWith("video/");
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= 33) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            if (images != videos) {
                intent.setType(images ? "image/*" : "video/*");
            }
            if (maxCount > 1) {
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxCount);
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
