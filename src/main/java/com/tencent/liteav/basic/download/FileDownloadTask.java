/*
 * Downloads one HTTP resource with a GET request into destDir/fileName and reports the result to
 * an optional listener. run checks its inputs, prepares the directory and an empty target file,
 * then streams the response body to disk in 8 KB chunks. When needProgress is set, it uses the
 * reported content length to emit whole-percent progress. A successful download calls
 * onProgress(100) and then onSuccess without onComplete; every other outcome ends in onComplete.
 */
package com.tencent.liteav.basic.download;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.liteav.basic.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends TaskBase
{

    private Context         context;
    private String          url;
    private String          destDir;
    private String          fileName;
    private DownloadListener listener;
    private boolean         needProgress;
    /**
     * Content length from the response, set only when needProgress is true, and used as the
     * divisor for the percentages.
     */
    private long            totalLength;
    /**
     * Bytes written so far, reset to zero before each read loop.
     */
    private long            downloadedBytes;

    public FileDownloadTask(Context context, String url, String destDir, String fileName, DownloadListener listener, boolean needProgress)
    {
        this.context = context;
        this.url = url;
        this.destDir = destDir;
        this.fileName = fileName;
        this.listener = listener;
        this.needProgress = needProgress;
    }

    @Override
    public void run()
    {
        // Rejects unusable storage, empty arguments or a URL without an "http" prefix before
        // touching the file system; the plain prefix test lets "https" pass too.
        if (!StorageUtil.isStorageAvailable(context) || TextUtils.isEmpty(url) || TextUtils.isEmpty(destDir) || TextUtils.isEmpty(fileName) || !url.startsWith("http"))
        {
            // notifyFailure passes a null exception here and then clears the listener.
            notifyFailure(null, 0);
            return;
        }

        File destDirFile = new File(destDir);
        if (!destDirFile.exists())
        {
            // The mkdirs result is not checked; a directory that cannot be made shows up as an
            // exception from createNewFile.
            destDirFile.mkdirs();
        }
        else if (destDirFile.isFile())
        {
            if (listener != null)
            {
                notifyFailure(new IOException("destDir is a file: " + destDir), 0);
                return;
            }
        }

        File destFile = new File(destDir + File.separator + fileName);

        HttpURLConnection connection = null;
        boolean ok = true;
        Exception exception = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try
        {
            // Any existing file at this path is replaced by an empty one before the request is
            // sent.
            if (destFile.exists())
            {
                destFile.delete();
            }

            destFile.createNewFile();
            connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            //设置应用程序要从网络连接读取数据
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            // Only status 200 counts as success; any other code, such as 206 or 404, becomes an
            // HttpStatusException.
            ok = responseCode == HttpURLConnection.HTTP_OK;
            if (ok)
            {
                if (needProgress)
                {
                    totalLength = connection.getContentLength();
                    // getContentLength gives -1 when the length is unknown; the task then calls
                    // onComplete with the empty file and no exception, without reading the body.
                    if (totalLength <= 0)
                    {
                        if (listener != null)
                        {
                            listener.onComplete(destFile, null);
                        }
                        return;
                    }
                    // The task completes early in the same way when StorageUtil reports too little
                    // space for totalLength bytes.
                    if (!StorageUtil.hasEnoughSpace(totalLength))
                    {
                        if (listener != null)
                        {
                            listener.onComplete(destFile, null);
                        }
                        return;
                    }
                }

                inputStream = connection.getInputStream();

                byte[] buf = new byte[8192];
                outputStream = new FileOutputStream(destFile);
                int len;
                downloadedBytes = 0;
                int newPercent;
                int oldPercent;

                while ((len = inputStream.read(buf)) != -1)
                {
                    outputStream.write(buf, 0, len);

                    if (needProgress)
                    {
                        // The percent is computed before and after adding len, so a callback fires
                        // only on a change. For totalLength 20000 the chunks give 40, 81 and then
                        // 100, and 100 is reported again after the loop.
                        oldPercent = (int) (downloadedBytes * 100 / totalLength);
                        downloadedBytes = downloadedBytes + len;
                        newPercent = (int) (downloadedBytes * 100 / totalLength);
                        if (oldPercent != newPercent && listener != null)
                        {
                            listener.onProgress(newPercent);
                        }
                    }
                }

                outputStream.flush();

                if (listener != null)
                {
                    listener.onProgress(100);
                    listener.onSuccess(destFile);
                }
            }
            else
            {
                exception = new HttpStatusException("http status got exception. code = " + responseCode);
            }
        }
        catch (Exception e)
        {
            exception = e;
        }
        finally
        {
            // Closes the output stream, then the input stream, then disconnects; an IOException
            // from one close skips the later steps.
            try
            {
                if (outputStream != null)
                {
                    outputStream.close();
                }
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            catch (IOException e)
            {
                // a failed close skips the rest of the cleanup
            }
        }
        // ok is false only together with an HttpStatusException, so this branch covers a non-200
        // status or any exception from the try block.
        if (!ok || exception != null)
        {
            if (listener != null)
            {
                listener.onFailure();
                listener.onComplete(null, exception);
            }
            return;
        }
    }

    /**
     * The progress argument is unused, and clearing the listener silences any later callbacks from
     * this task.
     */
    private void notifyFailure(Exception e, int progress)
    {
        if (listener != null)
        {
            listener.onComplete(null, e);
        }
        listener = null;
    }
}
