/*
 * Method annotation kept at run time so reflection can read its up to six view ids; every element
 * is an int defaulting to -1.
 */
package com.mm.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking a View that ViewInjector calls when one of up to six views is clicked.
 * The first id may be written as firstId, id, value, first or id1, the next ones as secondId,
 * second or id2 and so on. An id left at -1 finds no view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InjectClickListener {
    int value() default -1;

    int id() default -1;

    int firstId() default -1;

    int first() default -1;

    int id1() default -1;

    int secondId() default -1;

    int second() default -1;

    int id2() default -1;

    int thirdId() default -1;

    int third() default -1;

    int id3() default -1;

    int fourthId() default -1;

    int fourth() default -1;

    int id4() default -1;

    int fifthId() default -1;

    int fifth() default -1;

    int id5() default -1;

    /**
     * The sixth slot has only these two spellings; there is no id6.
     */
    int sixthId() default -1;

    int sixth() default -1;
}
