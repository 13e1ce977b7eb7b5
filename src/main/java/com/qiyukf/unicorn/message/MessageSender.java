package com.qiyukf.unicorn.message;

import com.qiyukf.stub.im.ImLink;
import com.qiyukf.unicorn.protocol.attach.BaseAttachment;

/**
 * Sends a custom message: the attachment's JSON goes to the session over the instant-messaging
 * link.
 */
public final class MessageSender {

    public static void send(BaseAttachment attachment, String sessionId) {
        ImLink.send(sessionId, attachment.toJson().toString());
    }
}
