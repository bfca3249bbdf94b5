/*
 * Stand-in for the DataWeave tooling API (read-only type model): a metadata entry on a type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface DWMetadata {

  String getName();

  DWMetadataValue getValue();
}
