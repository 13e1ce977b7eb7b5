/*
 * Holds the device id, foreign id and returning flag bound from the pre-session JSON. There are no
 * setters, so only binding fills them.
 */
package com.qiyukf.unicorn.model;

import com.qiyukf.nimlib.ysf.attach.AttachBean;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachTag;

/**
 * What the service knows of a device before a session starts.
 */
public class PreSessionInfo implements AttachBean {

    @AttachTag(key = "deviceId")
    private String deviceId;

    @AttachTag(key = "foreignId")
    private String foreignId;

    /**
     * A primitive, so it reads false until binding sets it.
     */
    @AttachTag(key = "returning")
    private boolean returning;

    public String getDeviceId() {
        return deviceId;
    }

    public String getForeignId() {
        return foreignId;
    }

    public boolean isReturning() {
        return returning;
    }
}
