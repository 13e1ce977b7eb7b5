package com.tencent.liteav.basic.download;

import java.io.File;

/**
 * What a download tells its caller: progress in percent, the finished file, a failure, and the
 * end of the task (with the file, or the exception that stopped it).
 */
public interface DownloadListener {

    void onProgress(int percent);

    void onSuccess(File file);

    void onFailure();

    /**
     * The file is absent when the task failed. The exception is absent when it succeeded.
     */
    void onComplete(File file, Exception e);
}
