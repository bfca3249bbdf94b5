/*
 * Stand-in for the DataWeave tooling API (read-only type model): the type of a type value.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface TypeType extends DWType {

  DWType getType();
}
