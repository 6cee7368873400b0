package com.quadaza.mowbly.android.feature;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One argument of a feature method: the name the page passes it under and its Java type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Argument {
    String name();

    Class<?> type();
}
