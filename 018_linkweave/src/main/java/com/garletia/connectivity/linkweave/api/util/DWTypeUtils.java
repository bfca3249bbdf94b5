package com.garletia.connectivity.linkweave.api.util;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;

import java.util.Optional;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.ts.WeaveType;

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

  /**
   * The properties of the type's structure: references are resolved and an intersection is
   * merged into one object; a type that is no object has none.
   */
  public static Stream<KeyValuePairType> getPropertiesResolvingStructure(DWType type) {
    DWType resolved = TypeUtils.resolveReferenceType(type);
    if (resolved instanceof IntersectionType) {
      resolved = WeaveTypeSimplifier.resolveIntersectionWithoutSimplification((WeaveType) resolved);
    }
    return resolved instanceof ObjectType objectType ? Stream.of(objectType.getProperties()) : Stream.empty();
  }

  public static Optional<KeyValuePairType> getFieldByNameResolvingStructure(DWType type, String name) {
    return getPropertiesResolvingStructure(type).filter(p -> name.equals(p.getKeyName())).findFirst();
  }

  public static KeyValuePairType requireFieldByName(ObjectType objectType, String name) {
    return getFieldByName(objectType, name)
        .orElseThrow(() -> new IllegalStateException("Field '" + name + "' not found in type: " + objectType));
  }
}
