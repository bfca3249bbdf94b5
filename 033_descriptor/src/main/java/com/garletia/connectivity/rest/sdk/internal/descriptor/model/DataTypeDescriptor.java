package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * Data type of a parameter as the descriptor names it.
 */
public enum DataTypeDescriptor {

  STRING("string"),
  NUMBER("number"),
  INTEGER("integer"),
  LONG("long"),
  BOOLEAN("boolean"),
  LOCAL_DATE_TIME("localDateTime"),
  ZONED_DATE_TIME("zonedDateTime"),
  DATE("date"),
  DATE_TIME("dateTime"),
  TIME("time"),
  BINARY("binary"),
  ANY("any");

  private final String name;

  DataTypeDescriptor(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** The type with the given descriptor name, ignoring case, or null for a null or unknown name. */
  public static DataTypeDescriptor forName(String name) {
    for (DataTypeDescriptor type : values()) {
      if (type.name.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
        return type;
      }
    }
    return null;
  }
}
