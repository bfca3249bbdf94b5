/* Stand-in for the extension host API type ErrorTypeDefinition: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.error;

import java.util.Optional;

/**
 * An error type that an extension declares, usually an enum constant.
 */
public interface ErrorTypeDefinition<T extends Enum<T>> {

  default String getType() {
    return toString();
  }

  default Optional<ErrorTypeDefinition<? extends Enum<?>>> getParent() {
    return Optional.empty();
  }
}
