package com.garletia.connectivity.rest.sdk.internal.connectormodel.generic;

/**
 * Data types of generated parameters and trigger watermarks.
 */
public enum ParameterDataType {

  STRING("string"),
  NUMBER("number"),
  INTEGER("integer"),
  LONG("long"),
  BOOLEAN("boolean"),
  LOCAL_DATE_TIME("localDateTime"),
  ZONED_DATE_TIME("zonedDateTime"),
  BINARY("binary");

  private final String name;

  ParameterDataType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** The type with the given name (or constant name), ignoring case, or null. */
  public static ParameterDataType forName(String name) {
    for (ParameterDataType type : values()) {
      if (type.name.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
        return type;
      }
    }
    return null;
  }
}
