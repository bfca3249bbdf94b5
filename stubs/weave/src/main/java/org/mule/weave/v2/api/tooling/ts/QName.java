/*
 * Stand-in for the DataWeave tooling API (read-only type model): a qualified key name.
 */
package org.mule.weave.v2.api.tooling.ts;

import java.util.Optional;

public interface QName {

  String getName();

  Optional<String> getNamespace();
}
