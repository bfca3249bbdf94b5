/*
 * Static helpers for inspecting DataWeave tooling types. One tells whether an object field's value
 * type is a union that admits null. The other collects an object type's key-value properties after
 * following references and resolving intersections.
 */
package com.garletia.connectivity.flow.internal.util;

import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;

import java.util.Arrays;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NullType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

public class TypeUtils {

  private TypeUtils() {}

  /**
   * Only a direct union that contains a NullType counts, so a bare NullType value or a null field
   * returns false.
   */
  public static boolean isFieldTypeNullable(KeyValuePairType fieldType) {
    if (fieldType == null) {
      return false;
    }

    DWType fieldTypeValue = fieldType.getValue();
    if (fieldTypeValue instanceof UnionType) {
      UnionType unionType = ((UnionType) fieldTypeValue);
      return Arrays.stream(unionType.unionOf()).anyMatch(e -> e instanceof NullType);
    }

    return false;
  }

  public static KeyValuePairType[] properties(DWType inputType) {
    if (inputType instanceof ObjectType) {
      return ((ObjectType) inputType).getProperties();
    } else if (inputType instanceof ReferenceType) {
      // Recurses on the resolved target, so a chain of references is followed until a
      // non-reference type is reached.
      return properties(((ReferenceType) inputType).resolveType());
    } else if (inputType instanceof IntersectionType
        && WeaveTypeSimplifier.resolveIntersection((WeaveType) inputType) instanceof ObjectType resolvedObjectType) {
      return resolvedObjectType.getProperties();
    } else {
      // Any other type, including a null input, yields an empty array rather than null.
      return new KeyValuePairType[0];
    }
  }
}
