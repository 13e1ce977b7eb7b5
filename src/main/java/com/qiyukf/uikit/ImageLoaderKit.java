/*
 * Both loadImage forms run one pipeline on a two-thread pool: read pulls every byte of the source,
 * decode uses them twice (once for bounds, once for pixels), and the result is posted to the main
 * handler. Each call ends in exactly one callback on the main thread: onSuccess with the bitmap,
 * or onFailure after any exception or a null decode. The ImageView form only fills in a size and a
 * callback that sets the bitmap.
 */
package com.qiyukf.uikit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qiyukf.module.log.UnicornLog;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.util.HandlerUtils;
import com.qiyukf.unicorn.util.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's image loader: reads a file path, a file or content URI or an http(s) URL off the main
 * thread, decodes it scaled down to about the asked size, and answers on the main thread.
 */
public final class ImageLoaderKit {

    public interface Callback {
        void onSuccess(String url, Bitmap bitmap);

        void onFailure();
    }

    /**
     * At most two loads run at once; further calls wait in the pool's queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    public static void loadImage(final String url, final int width, final int height, final Callback callback) {
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try {
                // Exceptions from read or decode end here, leaving bitmap null.
                bitmap = decode(read(url), width, height);
            } catch (Exception e) {
                UnicornLog.w("ImageLoaderKit", "load " + url + " failed: " + e);
            }
            final Bitmap result = bitmap;
            // The callback always runs on the main thread, so callers may touch views inside it.
            HandlerUtils.getMainHandler().post(() -> {
                if (result != null) {
                    callback.onSuccess(url, result);
                } else {
                    callback.onFailure();
                }
            });
        });
    }

    /**
     * Loads into the view at the view's size, or 100dp square before it is laid out.
     */
    public static void loadImage(String url, final ImageView imageView) {
        // A view not yet laid out reports 0 for its size, so 100dp stands in for each unknown
        // side.
        int size = ScreenUtils.dpToPx(100);
        loadImage(url, imageView.getWidth() > 0 ? imageView.getWidth() : size,
                imageView.getHeight() > 0 ? imageView.getHeight() : size, new Callback() {
                    @Override
                    public void onSuccess(String url, Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    private static byte[] read(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no url");
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        InputStream in;
        // No scheme means a plain file path; http and https are fetched directly; any other
        // scheme, such as file or content, goes through the content resolver.
        if (scheme == null) {
            in = new FileInputStream(url);
        } else if (scheme.equals("http") || scheme.equals("https")) {
            in = new URL(url).openStream();
        } else {
            in = UnicornSdk.getContext().getContentResolver().openInputStream(uri);
        }
        // The whole source is buffered in memory because decode reads the bytes twice;
        // try-with-resources closes the stream on every path.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        // The sample doubles while halving again still keeps both sides at or above the asked
        // size. For 4000x3000 asked at 500x500 it goes 1, 2, 4 and stops, since 3000/8 = 375 <
        // 500, giving a 1000x750 bitmap.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Bytes that cannot be decoded give null here, which loadImage reports as onFailure.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
