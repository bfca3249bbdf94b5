/*
 * Stand-in for the DataWeave tooling API (read-only type model): a property of an object type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface KeyValuePairType extends DWType {

  DWType getKey();

  DWType getValue();

  boolean isOptionalKey();

  boolean repeated();

  /** The local name of the key, or "_" for a key without a fixed name. */
  String getKeyName();

  @Override
  default boolean isOptional() {
    return isOptionalKey();
  }
}
