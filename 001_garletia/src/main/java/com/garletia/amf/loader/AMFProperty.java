/*
 * Names, at runtime, the property IRI that a method or constructor parameter reads; required
 * defaults to true, so a missing value fails unless the target is Optional.
 */
package com.garletia.amf.loader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface AMFProperty {
    String value();
    boolean required() default true;
}
