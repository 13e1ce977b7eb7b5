/*
 * Runs FileDownloadTask on the test thread through run() against a local HTTP server and checks
 * the order of its DownloadListener calls. The server has a context only for /file.bin, which
 * sends 100000 zero bytes; any other path gets the JDK server's 404. events collects success,
 * failure and complete in order, and progress collects each percentage.
 */
package com.tencent.liteav.basic.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    private HttpServer server;
    private final List<String> events = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onProgress(int percent) {
            progress.add(percent);
        }

        @Override
        public void onSuccess(File file) {
            events.add("success " + file.length());
        }

        @Override
        public void onFailure() {
            events.add("failure");
        }

        @Override
        public void onComplete(File file, Exception e) {
            // The entry names the exception class only when no file and an exception came. The
            // success test shows that onComplete is not called after onSuccess.
            events.add(file == null && e != null ? "complete " + e.getClass().getSimpleName() : "complete");
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file.bin", exchange -> {
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[100000]);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void download(String url) {
        Context context = RuntimeEnvironment.getApplication();
        // The file is saved as file.bin under downloads in the app's cache dir. Since run() is
        // called directly, every event is in before download returns.
        new FileDownloadTask(context, url, context.getCacheDir() + "/downloads", "file.bin", listener, true).run();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void downloadReportsProgressAndOneSuccess() {
        download(url("/file.bin"));
        assertEquals("[success 100000]", events.toString());
        // 100000 bytes give more than two progress reports, and the last one is 100.
        assertTrue(progress.size() > 2);
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void httpErrorStatusFails() {
        download(url("/missing.bin"));
        // A 404 gives onFailure and then onComplete with an HttpStatusException and no file.
        assertEquals("[failure, complete HttpStatusException]", events.toString());
    }

    @Test
    public void invalidUrlEndsTheTaskBeforeAnyRequest() {
        // An ftp URL gives only onComplete, without the null-file-plus-exception pair, and neither
        // success nor failure.
        download("ftp://127.0.0.1/file.bin");
        assertEquals("[complete]", events.toString());
    }
}
