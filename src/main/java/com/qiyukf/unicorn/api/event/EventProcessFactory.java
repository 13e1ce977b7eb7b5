package com.qiyukf.unicorn.api.event;

/**
 * Gives the host's handler for an event type (5: a permission request), or null for none.
 */
public interface EventProcessFactory {

    /**
     * Returns null when the host does not handle the given event type.
     */
    UnicornEventBase eventOf(int eventType);
}
