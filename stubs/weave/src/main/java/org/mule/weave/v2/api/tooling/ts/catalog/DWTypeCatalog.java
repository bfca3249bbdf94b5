/*
 * Stand-in for the DataWeave tooling API: named types that can be written as DataWeave type
 * declarations.
 */
package org.mule.weave.v2.api.tooling.ts.catalog;

import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWType;

public interface DWTypeCatalog {

  Optional<DWType> getType(String name);

  Set<String> getTypeNames();

  /** The catalog as DataWeave text: a header and one {@code type Name = ...} declaration per type. */
  String write();
}
