package com.tencent.liteav.basic.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageUtil {

    /**
     * Whether the app has a writable storage folder.
     */
    public static boolean isStorageAvailable(Context context) {
        // A null context, or a missing files folder, counts as unavailable.
        File dir = context == null ? null : context.getFilesDir();
        return dir != null && dir.canWrite();
    }

    /**
     * Whether the shared storage has room for the given number of bytes.
     */
    public static boolean hasEnoughSpace(long bytes) {
        // This is strictly greater, so exactly `bytes` free answers false. It checks shared
        // storage, not the files folder tested above.
        return Environment.getExternalStorageDirectory().getUsableSpace() > bytes;
    }
}
