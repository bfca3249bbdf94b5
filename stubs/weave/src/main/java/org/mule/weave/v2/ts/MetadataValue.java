/*
 * Stand-in for the DataWeave type system: the base of metadata values.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.parser.location.WeaveLocation;

public abstract class MetadataValue implements DWMetadataValue {

  private final WeaveLocation location;

  protected MetadataValue(WeaveLocation location) {
    this.location = location;
  }

  @Override
  public WeaveLocation getLocation() {
    return location;
  }

  public WeaveLocation location() {
    return location;
  }

  @Override
  public String toString() {
    return TypeWriter.value(this);
  }
}
