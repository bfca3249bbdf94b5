/*
 * Stand-in for the DataWeave type system: a literal metadata value, kept as text with its type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.parser.location.WeaveLocation;

public class LiteralMetadataValue extends MetadataValue implements org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue {

  private final String value;
  private final WeaveType wtype;

  public LiteralMetadataValue(String value, WeaveType wtype, WeaveLocation location) {
    super(location);
    this.value = value;
    this.wtype = wtype;
  }

  public String value() {
    return value;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public WeaveType getType() {
    return wtype;
  }
}
