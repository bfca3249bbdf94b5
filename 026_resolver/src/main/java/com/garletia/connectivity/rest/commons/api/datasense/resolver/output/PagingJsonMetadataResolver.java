/*
 * Completes the paged output resolver by loading each element's schema as JSON from the subclass's
 * resource path.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.output;

import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.loadJsonSchema;
import static org.mule.metadata.api.model.MetadataFormat.JSON;

import org.mule.metadata.api.model.MetadataType;

public abstract class PagingJsonMetadataResolver extends PagingMetadataResolver {

  @Override
  protected MetadataType loadSchema(String schemaPath) {
    // The format is fixed to JSON here, unlike FromJsonOutputMetadataResolver, which asks the
    // subclass for one.
    return loadJsonSchema(getClass().getClassLoader(), schemaPath, JSON);
  }
}
