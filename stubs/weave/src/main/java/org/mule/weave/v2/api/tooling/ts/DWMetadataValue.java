/*
 * Stand-in for the DataWeave tooling API (read-only type model): a metadata value.
 */
package org.mule.weave.v2.api.tooling.ts;

import org.mule.weave.v2.parser.location.WeaveLocation;

public interface DWMetadataValue {

  WeaveLocation getLocation();
}
