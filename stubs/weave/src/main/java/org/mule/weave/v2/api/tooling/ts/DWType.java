/*
 * Stand-in for the DataWeave tooling API (read-only type model): any DataWeave type.
 */
package org.mule.weave.v2.api.tooling.ts;

import org.mule.weave.v2.api.tooling.location.Location;

public interface DWType {

  void accept(DWTypeVisitor visitor);

  /** The type with references resolved; the type itself for all other types. */
  DWType getBaseType();

  Location getLocation();

  DWMetadata[] getTypeMetadata();

  /** True for an optional key/value pair or parameter. */
  default boolean isOptional() {
    return false;
  }
}
