/*
 * Chooses the Java type used to hold a value described by a connector-model type definition. Only
 * primitive definitions get a specific type; every other definition, and any primitive kind the
 * switch does not list, falls back to InputStream.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.util;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.Date;

/**
 * The Java type that holds a value of a type definition.
 */
public class TypeDefinitionUtil {

  private TypeDefinitionUtil() {}

  /**
   * Primitives map to their Java types; binary, file and any structured type are read as a stream.
   */
  public static Type getJavaType(TypeDefinition typeDefinition) {
    // Any non-primitive definition is streamed, and so is null, since instanceof is false for
    // null.
    if (!(typeDefinition instanceof PrimitiveTypeDefinition)) {
      return InputStream.class;
    }
    switch (((PrimitiveTypeDefinition) typeDefinition).getPrimitiveType()) {
      case STRING:
        return String.class;
      case NUMBER:
        return Double.class;
      case INTEGER:
        return Integer.class;
      case LONG:
        return Long.class;
      case BOOLEAN:
        return Boolean.class;
      // DATE maps to java.util.Date, while every other date and time kind maps to a java.time
      // type.
      case DATE:
        return Date.class;
      case DATE_ONLY:
        return LocalDate.class;
      case TIME_ONLY:
        return LocalTime.class;
      case DATE_TIME_ONLY:
      case LOCAL_DATE_TIME:
        return LocalDateTime.class;
      case DATE_TIME:
      case ZONED_DATE_TIME:
        return ZonedDateTime.class;
      default:
        return InputStream.class;
    }
  }
}
