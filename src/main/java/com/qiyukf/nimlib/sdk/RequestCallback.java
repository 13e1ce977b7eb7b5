package com.qiyukf.nimlib.sdk;

/**
 * The answer to a request: its result, a failure code, or an exception.
 */
public interface RequestCallback<T> {

    void onSuccess(T param);

    /**
     * The request failed with this code rather than with an exception.
     */
    void onFailed(int code);

    void onException(Throwable exception);
}
