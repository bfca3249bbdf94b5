package com.garletia.connectivity.rest.commons.api.datasense.resolver.output.dynamic;

import org.mule.metadata.api.model.MetadataFormat;

/**
 * A {@link FromJsonOutputDynamicMetadataResolver} whose schema is plain JSON.
 */
public abstract class JsonOutputDynamicMetadataResolver extends FromJsonOutputDynamicMetadataResolver {

  @Override
  protected MetadataFormat getFormat() {
    return MetadataFormat.JSON;
  }
}
