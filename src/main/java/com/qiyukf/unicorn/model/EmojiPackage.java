/*
 * Holds one emoji package's id and name, bound from JSON under "id" and "name". There are no
 * setters.
 */
package com.qiyukf.unicorn.model;

import com.qiyukf.nimlib.ysf.attach.AttachBean;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachTag;

/**
 * One of the emoji packages of the app.
 */
public class EmojiPackage implements AttachBean {

    @AttachTag(key = "id")
    private long id;

    @AttachTag(key = "name")
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
