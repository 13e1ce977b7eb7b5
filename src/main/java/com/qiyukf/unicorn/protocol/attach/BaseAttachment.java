package com.qiyukf.unicorn.protocol.attach;

import com.qiyukf.nimlib.util.JsonUtils;
import com.qiyukf.nimlib.ysf.attach.AttachBean;
import com.qiyukf.nimlib.ysf.attach.AttachBinder;
import com.qiyukf.unicorn.protocol.attach.annotation.CmdId;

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
        // Runs after binding, so afterParse sees the bound fields as well as the raw JSON.
        afterParse(json);
    }

    /**
     * The message JSON: the fields under their keys, and the type under "cmd".
     */
    public JSONObject toJson() {
        JSONObject json = AttachBinder.toJson(this);
        // The concrete class needs @CmdId, or this throws a NullPointerException.
        JsonUtils.putLong(json, "cmd", getClass().getAnnotation(CmdId.class).id());
        return json;
    }

    protected void afterParse(JSONObject data) {
    }

    /**
     * The text shown for this message in a notification or a session list.
     */
    public String getContent() {
        // Empty by default. Subclasses override it to give a summary.
        return "";
    }
}
