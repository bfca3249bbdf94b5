/*
 * Stand-in for the DataWeave type system: a metadata entry on a type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.parser.location.WeaveLocation;

public class Metadata implements DWMetadata {

  private final String name;
  private final MetadataValue value;
  private final WeaveLocation location;

  public Metadata(String name, MetadataValue value, WeaveLocation location) {
    this.name = name;
    this.value = value;
    this.location = location;
  }

  public String name() {
    return name;
  }

  public MetadataValue value() {
    return value;
  }

  public WeaveLocation location() {
    return location;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public MetadataValue getValue() {
    return value;
  }

  @Override
  public String toString() {
    return name + ": " + TypeWriter.value(value);
  }
}
