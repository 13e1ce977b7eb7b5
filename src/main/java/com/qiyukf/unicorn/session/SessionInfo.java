package com.qiyukf.unicorn.session;

/**
 * What the SDK knows of an open session.
 */
public class SessionInfo {

    /**
     * The consultation this session belongs to.
     */
    public long consultId;
}
