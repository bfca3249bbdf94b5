package com.garletia.connectivity.rest.commons.api.datasense.metadata.input;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

/**
 * An {@link InputTypeResolver} that creates its input {@link MetadataType} from a schema file, whatever the key.
 */
public abstract class SchemaInputMetadataResolver implements InputTypeResolver<Object> {

  /**
   * @return the path to the input schema in the classpath
   */
  protected abstract String getSchemaPath();

  protected abstract MetadataType loadSchema(String schemaPath);

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, Object key) {
    return loadSchema(getSchemaPath());
  }
}
