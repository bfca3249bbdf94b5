/* Stand-in for the extension host API type CompiledExpression: only the members this project calls, written from its callers. */
package org.mule.runtime.api.el;

import java.util.Optional;

import org.mule.runtime.api.metadata.MediaType;

public interface CompiledExpression {

  String expression();

  Optional<MediaType> outputType();
}
