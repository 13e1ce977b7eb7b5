package com.qiyukf.unicorn.core.template;

import com.qiyukf.nimlib.ysf.attach.AttachBinder;

import org.json.JSONObject;

/**
 * A template message's body, marked with the @TemplateType it is built for.
 */
public abstract class BaseTemplate {

    /**
     * Binds the template JSON into the fields, then lets the subclass derive the rest.
     */
    public final void fromJson(JSONObject json) {
        AttachBinder.bind(this, json);
        // Runs after binding so subclasses can read the bound fields. It receives the same JSON,
        // which may be null.
        afterParse(json);
    }

    protected void afterParse(JSONObject object) {
    }
}
