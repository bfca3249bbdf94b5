/*
 * Stand-in for the DataWeave tooling API (read-only type model): the name of a key.
 */
package org.mule.weave.v2.api.tooling.ts;

import java.util.Optional;

public interface NameType extends DWType {

  /** Empty for a key that accepts any name. */
  Optional<QName> getValue();
}
