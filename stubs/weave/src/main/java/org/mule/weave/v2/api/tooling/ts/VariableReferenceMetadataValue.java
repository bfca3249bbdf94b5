/*
 * Stand-in for the DataWeave tooling API (read-only type model): a metadata value that names a variable.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface VariableReferenceMetadataValue extends DWMetadataValue {

  String getVariableName();

  /** The name of the variable with its module, e.g. a::b::Providers::accounts. */
  String getFullyQualifiedName();
}
