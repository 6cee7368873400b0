package com.quadaza.mowbly.android.feature;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a feature method that pages can call. The page's arguments are bound in the order of
 * args; a callback method takes the page's callback id as its last parameter; an async method
 * runs off the UI thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Method {
    Argument[] args() default {};

    boolean async() default false;

    boolean callback() default false;
}
