/*
 * Pins the string mapping of ComponentType in both directions. getValue gives each constant's
 * display string, and fromValue turns that exact string back into the constant. fromValue returns
 * null for anything else, including null, the empty string, a constant's own name and any change
 * of letter case. The enum is fixed at nine constants, so adding one means updating the count and
 * the lists below.
 */
package com.garletia.connectivity.flow.internal.servicemodel.model;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class ComponentTypeTest {

  @Test
  @DisplayName("fromValue should return the correct ComponentType for valid values")
  void testFromValueWithValidValues() {
    // Given-When-Then
    Assertions.assertEquals(ComponentType.ARRAY, ComponentType.fromValue("ListDataType"));
    Assertions.assertEquals(ComponentType.IN_PARAMETER, ComponentType.fromValue("InParameter"));
    Assertions.assertEquals(ComponentType.OBJECT, ComponentType.fromValue("ObjectDataType"));
    Assertions.assertEquals(ComponentType.OPERATION, ComponentType.fromValue("Operation"));
    Assertions.assertEquals(ComponentType.OUT_PARAMETER, ComponentType.fromValue("OutParameter"));
    Assertions.assertEquals(ComponentType.PARAMETER_TYPE, ComponentType.fromValue("ParameterType"));
    Assertions.assertEquals(ComponentType.PRIMITIVE_TYPE, ComponentType.fromValue("PrimitiveDataType"));
    Assertions.assertEquals(ComponentType.PROPERTY_TYPE, ComponentType.fromValue("Property"));
    Assertions.assertEquals(ComponentType.SERVICE, ComponentType.fromValue("Service"));
  }

  @Test
  @DisplayName("fromValue should return null for invalid values")
  void testFromValueWithInvalidValues() {
    // Given-When-Then
    Assertions.assertNull(ComponentType.fromValue("InvalidValue"));
    Assertions.assertNull(ComponentType.fromValue(""));
    // ARRAY is the constant's name rather than its value, so this shows fromValue looks up by
    // display string and not by Enum.name().
    Assertions.assertNull(ComponentType.fromValue("ARRAY"));
    Assertions.assertNull(ComponentType.fromValue("listdatatype"));
    // Differs from "ListDataType" only in the case of one letter, so matching is case-sensitive
    // down to single characters.
    Assertions.assertNull(ComponentType.fromValue("ListDatatype"));
  }

  @Test
  @DisplayName("fromValue should return null for null value")
  void testFromValueWithNullValue() {
    // Given-When-Then
    Assertions.assertNull(ComponentType.fromValue(null));
  }

  @Test
  @DisplayName("getValue should return the correct value for each ComponentType")
  void testGetValueForAllComponentTypes() {
    // Given-When-Then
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
    // Given-When-Then
    ComponentType[] allTypes = ComponentType.values();
    // Adding or removing a constant fails here until the count is changed, which flags the value
    // lists above as needing the same change.
    Assertions.assertEquals(9,  allTypes.length, "Should have exactly 9 ComponentTypes");

    for (ComponentType type : allTypes) {
      // If two constants shared a value, fromValue would return the same constant for both, so the
      // round trip would fail for one of them; this is how uniqueness is checked.
      Assertions.assertEquals(type, ComponentType.fromValue(type.getValue()),
        "fromValue should return the same ComponentType for value: " + type.getValue());
    }
  }

  @Test
  @DisplayName("ComponentType enum should contain all expected types")
  void testAllExpectedComponentTypesExist() {
    // Given-When-Then
    ComponentType[] allTypes = ComponentType.values();

    // Each constant is named directly, so removing or renaming one stops this class compiling
    // before any assertion runs.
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
   * Linear scan by identity; enum constants are single instances, so == matches equals, and an
   * empty array gives false.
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
