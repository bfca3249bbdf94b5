package com.garletia.connectivity.rest.commons.api.datasense.resolver.output;

import org.mule.metadata.api.model.MetadataFormat;

/**
 * A {@link FromJsonOutputMetadataResolver} whose schema is plain JSON.
 */
public abstract class JsonOutputMetadataResolver extends FromJsonOutputMetadataResolver {

  @Override
  protected MetadataFormat getFormat() {
    return MetadataFormat.JSON;
  }
}
