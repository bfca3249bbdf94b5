/*
 * Static helpers that tell whether a DataWeave type carries a given flow annotation. Each is*
 * check goes through getMetadata, which turns the enum constant into its key string and asks
 * MetadataUtils for a match. isQueryBuilder also accepts an object type that has no annotation of
 * its own but has one property marked as field selector and another marked as result set filter.
 */
package com.garletia.connectivity.flow.api.metadata;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.ts.ObjectType;

public class FlowMetadataUtils {

  private FlowMetadataUtils() {
    // Force users to stick to the static API
  }

  private static Optional<DWMetadata> getMetadata(DWType weaveType, FlowMetadataKey metadataKey) {
    return MetadataUtils.getMetadata(weaveType, metadataKey.getKey());
  }

  public static boolean isQueryBuilder(DWType weaveType) {
    // A type counts as a query builder either when it is annotated directly or when it passes the
    // property scan below.
    return getMetadata(weaveType, FlowMetadataKey.QUERY_BUILDER).isPresent()
        || hasFilterAndFieldSelectorAnnotations(weaveType);
    }

  public static boolean isResultSetFilter(DWType weaveType) {
    return getMetadata(weaveType, FlowMetadataKey.RESULT_SET_FILTER).isPresent();
  }

  public static boolean isFieldSelector(DWType weaveType) {
    return getMetadata(weaveType, FlowMetadataKey.FIELD_SELECTOR).isPresent();
  }
  public static boolean isFieldOrder(DWType weaveType) {
    return getMetadata(weaveType, FlowMetadataKey.FIELD_ORDER).isPresent();
  }

  public static boolean isFieldLimit(DWType weaveType) {
    return getMetadata(weaveType, FlowMetadataKey.FIELD_LIMIT).isPresent();
  }
  static boolean hasFilterAndFieldSelectorAnnotations(DWType weaveType) {
    // References are resolved first, so a named type is scanned as its underlying object. Any type
    // that is not an object, and an object with null properties, yields false.
    weaveType = TypeUtils.resolveReferenceType(weaveType);
    if (weaveType instanceof ObjectType objectType) {
      boolean hasFilter = false;
      boolean hasFieldSelector = false;
      if (objectType.getProperties() != null) {
        for (KeyValuePairType pair : objectType.getProperties()) {
          // The checks are if/else-if, so a property carrying both annotations counts only as a
          // field selector, and the two roles must come from different properties. For properties
          // [a: selector, b: filter], the scan returns true at b, because hasFieldSelector is
          // already set.
          if (isFieldSelector(pair.getValue())) {
            hasFieldSelector = true;
            if (hasFilter) {
              return true;
            }
          } else if (isResultSetFilter(pair.getValue())) {
            hasFilter = true;
            if (hasFieldSelector) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

}
