/*
 * Stand-in for the DataWeave tooling API (read-only type model): an array metadata value.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface ArrayMetadataValue extends DWMetadataValue {

  DWMetadataValue[] getElements();
}
