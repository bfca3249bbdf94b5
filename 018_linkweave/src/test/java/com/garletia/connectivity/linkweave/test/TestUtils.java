package com.garletia.connectivity.linkweave.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;

import java.util.List;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;

/**
 * Assertions on the metadata of loaded types, for the tests of the modules built on linkweave.
 */
public final class TestUtils {

  private TestUtils() {
  }

  /** The label of the type itself. */
  public static void assertLabel(DWType type, String label) {
    assertEquals(label, MetadataUtils.getLabel(type).orElse(null));
  }

  /** The label of a field of the object type. */
  public static void assertLabel(DWType type, String field, String label) {
    assertEquals(label, MetadataUtils.getLabel(field(type, field)).orElse(null), "label of " + field);
  }

  public static void assertSemanticTerms(DWType type, String field, List<String> terms) {
    assertEquals(Set.copyOf(terms), MetadataUtils.getSemanticTerms(field(type, field)).orElse(null), "semantic terms of " + field);
  }

  private static KeyValuePairType field(DWType type, String field) {
    return TypeUtils.getObjectProperty(type, field).orElseThrow(() -> new AssertionError("No field " + field + " in " + type));
  }
}
