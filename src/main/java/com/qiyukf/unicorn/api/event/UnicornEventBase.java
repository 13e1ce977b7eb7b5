package com.qiyukf.unicorn.api.event;

import android.content.Context;

/**
 * The host's handler of one SDK event, called before the SDK acts on it.
 */
public interface UnicornEventBase<T> {

    /**
     * The handler reports how it ended through the callback, not through a return value.
     */
    void onEvent(T entry, Context context, EventCallback callback);
}
