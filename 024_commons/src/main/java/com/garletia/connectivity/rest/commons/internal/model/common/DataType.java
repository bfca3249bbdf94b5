package com.garletia.connectivity.rest.commons.internal.model.common;

import java.util.Locale;

/**
 * The types a resolver parameter can have.
 */
public enum DataType {
  STRING, NUMBER, BOOLEAN, INTEGER, OBJECT, ANY;

  /**
   * The type of the given name, whatever its case; an unknown name throws {@link IllegalArgumentException}.
   */
  public static DataType fromString(String name) {
    return valueOf(name.trim().toUpperCase(Locale.ROOT));
  }
}
