package com.qiyukf.unicorn.mediaselect.internal.entity;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A picked media file: its MIME type and URI. The URI is written as its text when the item is
 * serialised, since Uri itself is not Serializable.
 */
public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String mimeType;

    /**
     * Transient because Uri is not Serializable. writeObject and readObject carry it as text
     * instead.
     */
    public transient Uri uri;

    public Item(String mimeType, Uri uri) {
        this.mimeType = mimeType;
        this.uri = uri;
    }

    public boolean isImage() {
        // A null type counts as neither image nor video.
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields, so readObject must read it in the same order. A null
        // URI is read back as null.
        out.writeObject(uri == null ? null : uri.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String text = (String) in.readObject();
        uri = text == null ? null : Uri.parse(text);
    }
}
