package com.qiyukf.unicorn.webapi.http;

/**
 * A request that failed, with its HTTP status code (-1 when no answer came).
 */
public class RequestException extends Exception {

    /**
     * The HTTP status, or -1 when the transport failed before any status came.
     */
    private final int code;

    public RequestException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
