/*
 * Stand-in for the DataWeave tooling API (read-only type model): a reference to a named type, with optional type arguments.
 */
package org.mule.weave.v2.api.tooling.ts;

import java.util.Optional;

public interface SimpleReferenceType extends ReferenceType {

  Optional<DWType[]> getTypeParameters();
}
