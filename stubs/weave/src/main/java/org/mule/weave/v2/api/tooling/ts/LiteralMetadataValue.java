/*
 * Stand-in for the DataWeave tooling API (read-only type model): a literal metadata value.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface LiteralMetadataValue extends DWMetadataValue {

  /** The literal as text. */
  String getValue();

  DWType getType();
}
