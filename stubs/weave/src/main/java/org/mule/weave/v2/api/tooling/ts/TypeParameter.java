/*
 * Stand-in for the DataWeave tooling API (read-only type model): a type parameter of a generic type or function.
 */
package org.mule.weave.v2.api.tooling.ts;

import java.util.Optional;

public interface TypeParameter extends DWType {

  String getName();

  Optional<DWType> getTop();
}
