/*
 * Stand-in for the DataWeave tooling API (read-only type model): Number, or a number literal type.
 */
package org.mule.weave.v2.api.tooling.ts;

import java.util.Optional;

public interface NumberType extends DWType {

  /** The literal value as written, empty for Number. */
  Optional<String> getValue();
}
