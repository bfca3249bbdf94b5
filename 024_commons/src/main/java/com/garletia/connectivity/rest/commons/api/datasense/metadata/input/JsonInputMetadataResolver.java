package com.garletia.connectivity.rest.commons.api.datasense.metadata.input;

import org.mule.metadata.api.model.MetadataFormat;

/**
 * A {@link FromJsonInputMetadataResolver} whose schema is plain JSON.
 */
public abstract class JsonInputMetadataResolver extends FromJsonInputMetadataResolver {

  @Override
  protected MetadataFormat getFormat() {
    return MetadataFormat.JSON;
  }
}
