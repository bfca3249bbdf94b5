package com.garletia.connectivity.datacloud.api.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Checks the key strings carried by DataCloudMetadataKey, one constant at a time.
 */
class DataCloudMetadataKeyTest {

  /**
   * Pins {@code FIELD_ORDER} on the enum. The constant maps to the
   * metadata-key string consumed by {@code DataCloudMetadataHelper.
   * getMetadataFromField(...)}; the resolved string must be exactly
   * {@code "FieldOrder"} so the {@code @FieldOrder} annotation is read.
   */
  @Test
  void fieldOrder_returnsExpectedKey() {
    assertNotNull(DataCloudMetadataKey.FIELD_ORDER,
      "FIELD_ORDER constant must exist on the enum");
    assertEquals("FieldOrder", DataCloudMetadataKey.FIELD_ORDER.getKey(),
      "FIELD_ORDER must map to the DSL metadata key string 'FieldOrder' "
      + "so DataCloudMetadataHelper.getMetadataFromField(...) can read "
      + "the new @FieldOrder annotation");
  }

  /**
   * Guards against two constants sharing the same {@code key} string.
   * Walks every entry, requires a non-null key string and asserts each
   * one is seen for the first time.
   */
  @Test
  void enumKeysAreUnique() {
    Set<String> seen = new HashSet<>();
    for (DataCloudMetadataKey k : DataCloudMetadataKey.values()) {
      String v = k.getKey();
      // HashSet accepts a null element, so without this check a single null key would pass the
      // uniqueness test.
      assertNotNull(v, "Every DataCloudMetadataKey must have a non-null key string");
      // add() returns false when the string is already present, so a second constant reusing a key
      // fails here. The message lists every constant to help locate the clash.
      assertEquals(true, seen.add(v),
        "Duplicate metadata key string detected across DataCloudMetadataKey enum: " + v
        + ". Existing values: " + Arrays.toString(DataCloudMetadataKey.values()));
    }
  }
}
