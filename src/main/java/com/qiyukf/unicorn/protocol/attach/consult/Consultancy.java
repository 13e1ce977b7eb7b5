package com.qiyukf.unicorn.protocol.attach.consult;

import com.qiyukf.nimlib.ysf.attach.AttachBean;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachTag;

/**
 * A consultancy (a topic of consultation) that a user can pick for a session.
 */
public class Consultancy implements AttachBean {

    /**
     * Bound from the "id" and "name" keys of the service's JSON.
     */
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
