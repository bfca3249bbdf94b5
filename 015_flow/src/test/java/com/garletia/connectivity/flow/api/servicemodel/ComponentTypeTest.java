/*
 * Pins the mapping between ComponentType constants and their string values: fromValue finds a
 * constant by its value, and getValue returns that value. The tests show the lookup is exact and
 * case-sensitive, does not accept constant names, and returns null instead of throwing for
 * unknown, empty or null input. A round trip over values() ties the enum's size, and each
 * constant's value, to fromValue.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class ComponentTypeTest {

  @Test
  @DisplayName("fromValue should return the correct ComponentType for valid values")
  void testFromValueWithValidValues() {
    // A value need not match its constant's name: ARRAY maps to "ListDataType" and PROPERTY_TYPE
    // maps to "Property".
    Assertions.assertEquals(ComponentType.ARRAY, ComponentType.fromValue("ListDataType"));
    Assertions.assertEquals(ComponentType.IN_PARAMETER, ComponentType.fromValue("InParameter"));
    Assertions.assertEquals(ComponentType.OBJECT, ComponentType.fromValue("ObjectDataType"));
    Assertions.assertEquals(ComponentType.OPERATION, ComponentType.fromValue("Operation"));
    Assertions.assertEquals(
        ComponentType.OUT_PARAMETER, ComponentType.fromValue("OutParameter"));
    Assertions.assertEquals(
        ComponentType.PARAMETER_TYPE, ComponentType.fromValue("ParameterType"));
    Assertions.assertEquals(
        ComponentType.PRIMITIVE_TYPE, ComponentType.fromValue("PrimitiveDataType"));
    Assertions.assertEquals(
        ComponentType.PROPERTY_TYPE, ComponentType.fromValue("Property"));
    Assertions.assertEquals(ComponentType.SERVICE, ComponentType.fromValue("Service"));
  }

  @Test
  @DisplayName("fromValue should return null for invalid values")
  void testFromValueWithInvalidValues() {
    // "ARRAY" is a constant name, not a value, so it is rejected.
    Assertions.assertNull(ComponentType.fromValue("InvalidValue"));
    Assertions.assertNull(ComponentType.fromValue(""));
    Assertions.assertNull(ComponentType.fromValue("ARRAY"));
    // These spellings differ from "ListDataType" only in case, which shows the matching is
    // case-sensitive.
    Assertions.assertNull(ComponentType.fromValue("listdatatype"));
    Assertions.assertNull(ComponentType.fromValue("ListDatatype"));
  }

  @Test
  @DisplayName("fromValue should return null for null value")
  void testFromValueWithNullValue() {
    // A null argument gives null rather than an exception, so callers must null-check the result
    // in every case.
    Assertions.assertNull(ComponentType.fromValue(null));
  }

  @Test
  @DisplayName("getValue should return the correct value for each ComponentType")
  void testGetValueForAllComponentTypes() {
    Assertions.assertEquals("ListDataType", ComponentType.ARRAY.getValue());
    Assertions.assertEquals("InParameter", ComponentType.IN_PARAMETER.getValue());
    Assertions.assertEquals("ObjectDataType", ComponentType.OBJECT.getValue());
    Assertions.assertEquals("Operation", ComponentType.OPERATION.getValue());
    Assertions.assertEquals("OutParameter", ComponentType.OUT_PARAMETER.getValue());
    Assertions.assertEquals("ParameterType", ComponentType.PARAMETER_TYPE.getValue());
    Assertions.assertEquals("PrimitiveDataType", ComponentType.PRIMITIVE_TYPE.getValue());
    Assertions.assertEquals("Property", ComponentType.PROPERTY_TYPE.getValue());
    Assertions.assertEquals("Service", ComponentType.SERVICE.getValue());
  }

  @Test
  @DisplayName("All ComponentTypes should have unique values")
  void testAllComponentTypesHaveUniqueValues() {
    ComponentType[] allTypes = ComponentType.values();
    // Adding or removing a constant breaks this count, so it has to change together with the enum.
    Assertions.assertEquals(10, allTypes.length, "Should have exactly 10 ComponentTypes");

    // For each constant, fromValue(getValue()) must return that same constant. If two constants
    // shared a value, fromValue could return only one of them, and the other would fail here.
    for (ComponentType type : allTypes) {
      Assertions.assertEquals(
          type,
          ComponentType.fromValue(type.getValue()),
          "fromValue should return the same ComponentType for value: " + type.getValue());
    }
  }

  @Test
  @DisplayName("ComponentType enum should contain all expected types")
  void testAllExpectedComponentTypesExist() {
    ComponentType[] allTypes = ComponentType.values();

    Assertions.assertTrue(containsType(allTypes, ComponentType.ARRAY));
    Assertions.assertTrue(containsType(allTypes, ComponentType.IN_PARAMETER));
    Assertions.assertTrue(containsType(allTypes, ComponentType.OBJECT));
    Assertions.assertTrue(containsType(allTypes, ComponentType.OPERATION));
    Assertions.assertTrue(containsType(allTypes, ComponentType.OUT_PARAMETER));
    Assertions.assertTrue(containsType(allTypes, ComponentType.PARAMETER_TYPE));
    Assertions.assertTrue(containsType(allTypes, ComponentType.PRIMITIVE_TYPE));
    Assertions.assertTrue(containsType(allTypes, ComponentType.PROPERTY_TYPE));
    Assertions.assertTrue(containsType(allTypes, ComponentType.SERVICE));
  }

  /**
   * Linear search by reference; == is enough because each enum constant exists exactly once.
   */
  private boolean containsType(ComponentType[] types, ComponentType targetType) {
    for (ComponentType type : types) {
      if (type == targetType) {
        return true;
      }
    }
    return false;
  }
}
