package com.qiyukf.unicorn.protocol.attach;

import com.qiyukf.nimlib.ysf.attach.AttachBean;
import com.qiyukf.nimlib.ysf.attach.AttachBinder;

import org.json.JSONObject;

/**
 * A custom message's attachment, marked with the @CmdId of the message type it is built for.
 */
public abstract class BaseAttachment implements AttachBean {

    /**
     * Binds the message JSON into the fields, then lets the subclass derive the rest.
     */
    public final void fromJson(JSONObject json) {
        AttachBinder.bind(this, json);
        afterParse(json);
    }

    protected void afterParse(JSONObject data) {
    }

    /**
     * The text shown for this message in a notification or a session list.
     */
    public String getContent() {
        return "";
    }
}
