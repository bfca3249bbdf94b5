/*
 * Stand-in for the DataWeave tooling API (read-only type model): Boolean, or a boolean literal type.
 */
package org.mule.weave.v2.api.tooling.ts;

import java.util.Optional;

public interface BooleanType extends DWType {

  /** The literal value, empty for Boolean. */
  Optional<Boolean> getValue();
}
