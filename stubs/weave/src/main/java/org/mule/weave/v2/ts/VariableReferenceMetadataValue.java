/*
 * Stand-in for the DataWeave type system: a metadata value that names a variable.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.parser.location.WeaveLocation;

public class VariableReferenceMetadataValue extends MetadataValue implements org.mule.weave.v2.api.tooling.ts.VariableReferenceMetadataValue {

  private final String variableName;

  public VariableReferenceMetadataValue(String variableName, WeaveLocation location) {
    super(location);
    this.variableName = variableName;
  }

  @Override
  public String getVariableName() {
    return variableName;
  }

  @Override
  public String getFullyQualifiedName() {
    return variableName;
  }
}
