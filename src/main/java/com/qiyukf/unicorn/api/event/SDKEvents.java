package com.qiyukf.unicorn.api.event;

/**
 * The host's hooks into the SDK's events.
 */
public class SDKEvents {

    /**
     * This may be null, in which case the host supplies no event handlers.
     */
    public EventProcessFactory eventProcessFactory;
}
