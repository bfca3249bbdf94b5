/*
 * Checks that ObjectTypeComponent.getKey returns a Triple of name, ComponentType.OBJECT and outer,
 * in that order. The OBJECT type comes from the class itself and is not set through the builder.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import org.apache.commons.lang3.tuple.Triple;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class ObjectTypeComponentTest {

  @Test
  @DisplayName("GIVEN an Object WHEN call getKey() THEN returns name, type and outer")
  public void testGetKey() {
    ObjectTypeComponent objectComponentType =
        ObjectTypeComponent.builder().name("name").outer("outer").build();
    Object key = objectComponentType.getKey();

    Triple<String, ComponentType, String> keyExpected =
        Triple.of("name", ComponentType.OBJECT, "outer");
    Assertions.assertEquals(keyExpected, key, "The key should be the same");
  }
}
