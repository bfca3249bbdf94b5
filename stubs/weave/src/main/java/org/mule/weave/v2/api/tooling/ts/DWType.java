/*
 * Stand-in for the DataWeave tooling API (read-only type model): any DataWeave type.
 */
package org.mule.weave.v2.api.tooling.ts;

import java.util.Optional;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.location.Location;

public interface DWType {

  void accept(DWTypeVisitor visitor);

  /** The type with references resolved; the type itself for all other types. */
  DWType getBaseType();

  Location getLocation();

  DWMetadata[] getTypeMetadata();

  /** The first metadata entry with the given name. */
  default Optional<DWMetadata> getTypeMetadata(String name) {
    return Stream.of(getTypeMetadata()).filter(m -> name.equals(m.getName())).findFirst();
  }

  /** The text of the "label" metadata, when the type has one that is a literal. */
  default Optional<String> getLabel() {
    return getTypeMetadata("label").map(DWMetadata::getValue)
        .filter(LiteralMetadataValue.class::isInstance)
        .map(v -> ((LiteralMetadataValue) v).getValue());
  }

  /** True for an optional key/value pair or parameter. */
  default boolean isOptional() {
    return false;
  }
}
