/* Stand-in for the extension host API type SourceCallbackContext: only the members this project calls, written from its callers. */
package org.mule.runtime.extension.api.runtime.source;

import java.util.Optional;

public interface SourceCallbackContext {

  <T> Optional<T> getVariable(String variableName);

  void addVariable(String variableName, Object value);
}
