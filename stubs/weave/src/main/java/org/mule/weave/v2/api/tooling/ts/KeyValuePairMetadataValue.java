/*
 * Stand-in for the DataWeave tooling API (read-only type model): a property of an object metadata value.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface KeyValuePairMetadataValue extends DWMetadataValue {

  String getKey();

  DWMetadataValue getValue();
}
