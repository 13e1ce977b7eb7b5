/*
 * Sends HTTP requests to the configured server with HttpURLConnection and reports each result on
 * the caller's thread. get, post and postJson build the URL and body. request then calls send and
 * turns the outcome into one callback: onSuccess with the body, onFailed with the status when send
 * throws RequestException, or onException for an I/O or runtime error. requestSync shares send but
 * throws instead. Both hosts are read from UnicornSdk.getOptions() on every call, so the options
 * must be set before any request.
 */
package com.qiyukf.unicorn.webapi.http;

import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.UnicornSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Requests to the web API server named by the options' serverAddress, run synchronously on the
 * caller's thread. A 2xx answer's body goes to onSuccess, another status to onFailed, a transport
 * error to onException.
 */
public final class HttpRequester {

    public static void get(String path, Map<String, String> params, RequestCallback<String> callback) {
        String query = query(params);
        // The query is joined with '&' when the path already holds a '?'. For example, path
        // "/a?x=1" with params {k: "v w"} gives server + "/a?x=1&k=v+w". An empty query leaves the
        // URL as server + path.
        String url = server() + path + (query.isEmpty() ? "" : (path.contains("?") ? "&" : "?") + query);
        request("GET", url, null, null, callback);
    }

    public static void post(String path, Map<String, String> params, RequestCallback<String> callback) {
        // With null or empty params the body is the empty string, which is still non-null, so send
        // writes it and sets the form Content-Type.
        request("POST", server() + path, "application/x-www-form-urlencoded", query(params), callback);
    }

    public static void postJson(String path, String json, RequestCallback<String> callback) {
        request("POST", server() + path, "application/json;charset=utf-8", json, callback);
    }

    /**
     * A GET of host + path; a non-2xx status or a transport error is thrown.
     */
    public static void requestSync(String host, String path) throws RequestException {
        try {
            send("GET", host + path, null, null);
        } catch (IOException e) {
            // Only I/O errors are wrapped, with code -1. A RequestException thrown by send for a
            // non-2xx status passes through with its real code.
            throw new RequestException(-1, e.toString());
        }
    }

    /**
     * The analytics host, from the options.
     */
    public static String getDaHost() {
        return UnicornSdk.getOptions().daHost;
    }

    private static String server() {
        return UnicornSdk.getOptions().serverAddress;
    }

    private static void request(String method, String url, String contentType, String body,
            RequestCallback<String> callback) {
        String content;
        try {
            content = send(method, url, contentType, body);
        } catch (RequestException e) {
            callback.onFailed(e.getCode());
            return;
        } catch (IOException | RuntimeException e) {
            callback.onException(e);
            return;
        }
        // onSuccess runs outside the try, so an exception it throws reaches the caller rather than
        // onException.
        callback.onSuccess(content);
    }

    private static String send(String method, String url, String contentType, String body)
            throws IOException, RequestException {
        // Each call opens its own connection, and the finally block disconnects it whether send
        // returns or throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status outside 200..299 becomes a RequestException with that code before the
            // body is read, so a 404 ends as onFailed(404).
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new RequestException(code, method + " " + url + " answered " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // Reads 4096-byte chunks until read returns -1, then decodes the whole buffer as
                // UTF-8 at once, so a multi-byte character split across chunks is not broken.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String query(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries whose value is null are dropped. Keys and values are URL-encoded as
                // UTF-8 and joined with '&'.
                if (entry.getValue() == null) {
                    continue;
                }
                query.append(query.length() == 0 ? "" : "&").append(encode(entry.getKey())).append('=')
                        .append(encode(entry.getValue()));
            }
        }
        return query.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
