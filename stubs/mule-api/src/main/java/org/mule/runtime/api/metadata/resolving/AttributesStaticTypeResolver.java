/* Stand-in for the extension host API type AttributesStaticTypeResolver: only the members this project calls, written from its callers. */
package org.mule.runtime.api.metadata.resolving;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;

/**
 * An attributes resolver whose type does not depend on a key.
 */
public abstract class AttributesStaticTypeResolver implements AttributesTypeResolver<Object> {

  public abstract MetadataType getStaticMetadata();

  @Override
  public String getCategoryName() {
    return "";
  }

  @Override
  public MetadataType getAttributesType(MetadataContext context, Object key) {
    return getStaticMetadata();
  }
}
