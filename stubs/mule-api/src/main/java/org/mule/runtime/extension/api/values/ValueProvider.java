/* Stand-in for the extension host API value provider contract that @OfValues names: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.values;

import java.util.Map;

/**
 * Gives the values a parameter can take; the host sets the provider's parameters, configuration and connection
 * before it asks.
 */
public interface ValueProvider {

  /**
   * The values, each id with its display name.
   */
  Map<String, String> resolve();
}
