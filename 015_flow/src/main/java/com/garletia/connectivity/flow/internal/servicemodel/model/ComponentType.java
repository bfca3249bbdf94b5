/*
 * Names each kind of Service Model component along with the string label it carries when
 * serialized, and maps a label back to its constant through a fixed index built once at class
 * initialization.
 */
package com.garletia.connectivity.flow.internal.servicemodel.model;

import java.util.Map;

import lombok.Getter;

/**
 * Defines the possible types of components that can be defined in a Service Model for an API.
 */
public enum ComponentType {
  ARRAY("ListDataType"),
  IN_PARAMETER("InParameter"),
  OBJECT("ObjectDataType"),
  OPERATION("Operation"),
  OUT_PARAMETER("OutParameter"),
  PARAMETER_TYPE("ParameterType"),
  PRIMITIVE_TYPE("PrimitiveDataType"),
  PROPERTY_TYPE("Property"),
  SERVICE("Service");

  /**
   * Map.of rejects duplicate keys, so two constants sharing a label would fail class
   * initialization; its overloads also stop at ten key-value pairs.
   */
  private static final Map<String, ComponentType> VALUE_INDEX = Map.of(
      ARRAY.getValue(), ARRAY,
      IN_PARAMETER.getValue(), IN_PARAMETER,
      OBJECT.getValue(), OBJECT,
      OPERATION.getValue(), OPERATION,
      OUT_PARAMETER.getValue(), OUT_PARAMETER,
      PARAMETER_TYPE.getValue(), PARAMETER_TYPE,
      PRIMITIVE_TYPE.getValue(), PRIMITIVE_TYPE,
      PROPERTY_TYPE.getValue(), PROPERTY_TYPE,
      SERVICE.getValue(), SERVICE
  );

  public static ComponentType fromValue(String value) {
    // Null is checked first because get on a Map.of map throws on a null key; an unknown or
    // differently cased label such as "service" also yields null.
    if (value == null) {
      return null;
    }

    return VALUE_INDEX.get(value);
  }

  @Getter
  private final String value;

  ComponentType(String value) {
    this.value = value;
  }
}
