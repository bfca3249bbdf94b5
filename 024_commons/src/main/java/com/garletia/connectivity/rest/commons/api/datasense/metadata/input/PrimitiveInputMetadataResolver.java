package com.garletia.connectivity.rest.commons.api.datasense.metadata.input;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

/**
 * An {@link InputTypeResolver} of a primitive input whose type does not depend on the key.
 */
public abstract class PrimitiveInputMetadataResolver implements InputTypeResolver<Object> {

  public abstract MetadataType getStaticMetadata();

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, Object key) {
    return getStaticMetadata();
  }
}
