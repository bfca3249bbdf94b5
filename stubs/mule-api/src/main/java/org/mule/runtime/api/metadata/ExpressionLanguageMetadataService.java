/* Stand-in for the extension host API type ExpressionLanguageMetadataService: only the members this project calls, written from its callers. */
package org.mule.runtime.api.metadata;

import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.el.TypeBindings;

/**
 * Type inference over expressions, a service of the host's expression language.
 */
public interface ExpressionLanguageMetadataService {

  MetadataType getOutputType(TypeBindings typeBindings, String expression, MessageCallback callback);

  MetadataType intersect(List<MetadataType> types);

  MetadataType substitute(MetadataType type, Map<String, MetadataType> substitutions);

  interface MessageCallback {

    void warning(String message, MessageLocation location);

    void error(String message, MessageLocation location);
  }

  interface MessageLocation {
  }
}
