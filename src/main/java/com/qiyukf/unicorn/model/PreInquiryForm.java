package com.qiyukf.unicorn.model;

import com.qiyukf.nimlib.ysf.attach.AttachBean;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachTag;

/**
 * A pre-inquiry form, shown before a session starts; its questions are kept as JSON text.
 */
public class PreInquiryForm implements AttachBean {

    @AttachTag(key = "id")
    private long id;

    @AttachTag(key = "name")
    private String name;

    @AttachTag(key = "questions")
    private String questions;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Raw JSON text of the questions. Callers parse it themselves.
     */
    public String getQuestions() {
        return questions;
    }
}
