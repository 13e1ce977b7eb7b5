package com.qiyukf.unicorn.card.template.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The template type ("template") a template class is built for.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TemplateType {
    /**
     * Runtime retention lets the annotated class be found by reflection.
     */
    String value();
}
