package com.qiyukf.nimlib.ysf.attach;

/**
 * A model that AttachBinder fills through its @AttachField fields.
 */
public interface Attachment {
}
