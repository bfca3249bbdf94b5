/*
 * Marks a class, at runtime, with the type IRI that the loader matches against graph element
 * types.
 */
package com.garletia.amf.loader;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AMFMapping {
    String value();
}
