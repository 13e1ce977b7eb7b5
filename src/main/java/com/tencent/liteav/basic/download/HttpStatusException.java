package com.tencent.liteav.basic.download;

/**
 * A download answered with an HTTP status other than 200.
 */
public class HttpStatusException extends Exception {

    /**
     * Only a message is kept. Unlike RequestException, there is no status code field.
     */
    public HttpStatusException(String message) {
        super(message);
    }
}
