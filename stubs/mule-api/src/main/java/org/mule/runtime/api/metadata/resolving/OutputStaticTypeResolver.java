/* Stand-in for the extension host API type OutputStaticTypeResolver: only the members this project calls, written from its callers. */
package org.mule.runtime.api.metadata.resolving;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;

/**
 * An output resolver whose type does not depend on a key.
 */
public abstract class OutputStaticTypeResolver implements OutputTypeResolver<Object> {

  public abstract MetadataType getStaticMetadata();

  @Override
  public String getCategoryName() {
    return "";
  }

  @Override
  public MetadataType getOutputType(MetadataContext context, Object key) {
    return getStaticMetadata();
  }
}
