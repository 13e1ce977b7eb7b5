package com.qiyukf.unicorn.card.template.entry;

import com.qiyukf.nimlib.ysf.attach.Attachment;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachField;

/**
 * The action of a template: what a tap on it does.
 */
public class TemplateAction implements Attachment {

    @AttachField(value = "target")
    private String target;

    /**
     * params has no getter here, but AttachBinder still binds it and writes it out.
     */
    @AttachField(value = "params")
    private String params;

    @AttachField(value = "label")
    private String label;

    public final String getTarget() {
        return target;
    }

    public final String getLabel() {
        return label;
    }
}
