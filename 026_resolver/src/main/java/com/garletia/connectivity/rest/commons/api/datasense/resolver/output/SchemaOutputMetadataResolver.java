/*
 * Declares an operation's static output type by template method: the subclass names a schema path
 * and decides how loadSchema reads it.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.output;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.resolving.OutputStaticTypeResolver;

public abstract class SchemaOutputMetadataResolver extends OutputStaticTypeResolver {

  protected abstract String getSchemaPath();

  protected abstract MetadataType loadSchema(String schemaPath);

  @Override
  public MetadataType getStaticMetadata() {
    // The schema is loaded on every call; nothing here caches the result.
    return loadSchema(getSchemaPath());
  }
}
