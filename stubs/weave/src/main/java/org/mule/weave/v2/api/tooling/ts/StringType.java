/*
 * Stand-in for the DataWeave tooling API (read-only type model): String, or a string literal type.
 */
package org.mule.weave.v2.api.tooling.ts;

import java.util.Optional;

public interface StringType extends DWType {

  /** The literal value, empty for String. */
  Optional<String> getValue();
}
