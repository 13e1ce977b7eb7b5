/*
 * Lists the media types a picker may offer, each with the MIME string that Matisse reads.
 */
package com.qiyukf.unicorn.mediaselect;

import java.util.EnumSet;
import java.util.Set;

/**
 * The media types a picker may offer.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    WEBP("image/webp"),
    MP4("video/mp4"),
    THREEGPP("video/3gpp");

    /**
     * Package-private, so Matisse reads it directly.
     */
    final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * A new set holding all six constants.
     */
    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }
}
