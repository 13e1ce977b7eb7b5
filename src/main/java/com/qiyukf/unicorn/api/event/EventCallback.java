package com.qiyukf.unicorn.api.event;

/**
 * How the host's event handler ended: the SDK goes on, or stops on an intercept.
 */
public interface EventCallback {

    void onProcessEventSuccess(Object object);

    /**
     * Handlers must implement these method names exactly as spelled here.
     */
    void onPorcessEventError();

    void onNotPorcessEvent();

    void onInterceptEvent();
}
