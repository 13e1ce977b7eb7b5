/*
 * A list entry that AttachBinder fills from the keys "title" and "params"; only the title has a
 * getter.
 */
package com.qiyukf.unicorn.card.template.entry;

import com.qiyukf.nimlib.ysf.attach.Attachment;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachField;

/**
 * One entry of a template's list.
 */
public class TemplateItem implements Attachment {

    @AttachField(value = "title")
    private String title;

    @AttachField(value = "params")
    private String params;

    public final String getTitle() {
        return title;
    }
}
