package com.qiyukf.nimlib.ysf.attach;

/**
 * A model that AttachBinder fills through its @AttachTag fields.
 */
public interface AttachBean {
}
