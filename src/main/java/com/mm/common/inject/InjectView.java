/*
 * Field annotation kept at run time so reflection can read the view id, the tag and the tracking
 * strings.
 */
package com.mm.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ViewInjector fills with the view of the given id. The id may be written as
 * id or value; the tracking id of the view's clicks as flurryId, softKey, image, drawableName or
 * selectedBg.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    /**
     * value lets the id be written bare; both id forms default to -1.
     */
    int value() default -1;

    int id() default -1;

    /** Set as the view's tag when it is not -1. */
    int tag() default -1;

    String flurryId() default "";

    String softKey() default "";

    String image() default "";

    String drawableName() default "";

    String selectedBg() default "";
}
