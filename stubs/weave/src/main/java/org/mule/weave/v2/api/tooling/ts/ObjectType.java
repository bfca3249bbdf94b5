/*
 * Stand-in for the DataWeave tooling API (read-only type model): an object type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface ObjectType extends DWType {

  KeyValuePairType[] getProperties();

  boolean isClosed();

  boolean isOrdered();

  default boolean isOpen() {
    return !isClosed();
  }
}
