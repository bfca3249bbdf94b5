package com.garletia.connectivity.linkweave.test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.is;

import com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils;
import com.garletia.connectivity.linkweave.api.model.MetadataKey;

import java.util.List;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Assertions on the metadata that a loaded connector's types carry.
 */
public final class TestUtils {

  private TestUtils() {}

  /**
   * The field's label, given on the field, its key or its value, must be the expected one.
   */
  public static void assertLabel(ObjectType type, String field, String expectedLabel) {
    assertThat(MetadataValueUtils.asString(metadata(type, field, MetadataKey.LABEL)), is(expectedLabel));
  }

  /**
   * The field's semantic terms, in any order, must be the expected ones.
   */
  public static void assertSemanticTerms(ObjectType type, String field, List<String> expectedTerms) {
    assertThat(MetadataValueUtils.asSet(metadata(type, field, MetadataKey.SEMANTIC_TERMS)),
               containsInAnyOrder(expectedTerms.toArray()));
  }

  private static DWMetadataValue metadata(ObjectType type, String field, MetadataKey key) {
    KeyValuePairType property = Stream.of(type.getProperties())
        .filter(p -> p.getKeyName().equals(field))
        .findFirst()
        .orElseThrow(() -> new AssertionError("No field '" + field + "' in " + type));
    return Stream.of(property, property.getKey(), property.getValue())
        .flatMap(t -> Stream.of(t.getTypeMetadata()))
        .filter(m -> m.getName().equals(key.getKey()))
        .map(DWMetadata::getValue)
        .findFirst()
        .orElseThrow(() -> new AssertionError("Field '" + field + "' has no '" + key.getKey() + "' metadata"));
  }
}
