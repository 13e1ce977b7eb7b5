package com.qiyukf.unicorn.protocol.attach.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The message type ("cmd") an attachment class is built for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CmdId {
    /**
     * Written as "cmd" by toJson and matched as text by AttachParser.
     */
    int id();
}
