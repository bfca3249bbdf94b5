/*
 * Stand-in for the DataWeave tooling API (read-only type model): a reference to a named type.
 */
package org.mule.weave.v2.api.tooling.ts;

public interface ReferenceType extends DWType {

  DWType resolveType();

  /** The fully qualified name of the referenced type, e.g. a::b::Account. */
  String getReferenceFQName();

  /** The name of the referenced type as written. */
  String getReferenceTypeName();
}
