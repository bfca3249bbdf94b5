/*
 * Stand-in for the DataWeave tooling API (read-only type model): an object metadata value.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface ObjectMetadataValue extends DWMetadataValue {

  KeyValuePairMetadataValue[] getProperties();
}
