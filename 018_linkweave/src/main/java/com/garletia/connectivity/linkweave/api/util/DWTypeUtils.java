package com.garletia.connectivity.linkweave.api.util;

import java.util.Optional;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Small helpers over the DataWeave type API.
 */
public class DWTypeUtils {

  private DWTypeUtils() {
  }

  /** The key name of a property. */
  public static String getKey(KeyValuePairType keyValuePairType) {
    return keyValuePairType.getKeyName();
  }

  /** The first property of the object with exactly this name. */
  public static Optional<KeyValuePairType> getFieldByName(ObjectType objectType, String name) {
    return Stream.of(objectType.getProperties()).filter(p -> name.equals(p.getKeyName())).findFirst();
  }

  public static KeyValuePairType requireFieldByName(ObjectType objectType, String name) {
    return getFieldByName(objectType, name)
        .orElseThrow(() -> new IllegalStateException("Field '" + name + "' not found in type: " + objectType));
  }
}
