/*
 * Checks that an ObjectTypeComponent built with only a name and an outer value yields the key
 * Triple (name, OBJECT, outer), so the middle element comes from the component itself rather than
 * from the builder.
 */
package com.garletia.connectivity.flow.internal.servicemodel.model;

import org.apache.commons.lang3.tuple.Triple;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;

public class ObjectTypeComponentTest {

  @Test
  @DisplayName("GIVEN an Object WHEN call getKey() THEN returns name, type and outer")
  public void testGetKey() {
    // Given (en español Dado)
    ObjectTypeComponent objectComponentType = ObjectTypeComponent.builder()
        .name("name")
        .outer("outer")
        .build();
    // When (en español Cuando)
    var key = objectComponentType.getKey();
    // Then (en español Entonces)
    Triple<String, ComponentType, String> keyExpected = Triple.of("name", ComponentType.OBJECT, "outer");
    // Triple equality compares all three elements in order.
    Assertions.assertEquals(keyExpected, key, "The key should be the same");
  }

}
