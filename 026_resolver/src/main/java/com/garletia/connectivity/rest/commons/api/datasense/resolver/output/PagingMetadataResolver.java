/*
 * Declares a paged operation's output as a Java array whose element type comes from a schema the
 * subclass locates and loads.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.output;

import static org.mule.metadata.api.builder.BaseTypeBuilder.create;
import static org.mule.metadata.api.model.MetadataFormat.JAVA;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.resolving.OutputStaticTypeResolver;

public abstract class PagingMetadataResolver extends OutputStaticTypeResolver {

  /**
   * Path of the schema for one element, not for the whole array.
   */
  protected abstract String getSchemaPath();

  protected abstract MetadataType loadSchema(String schemaPath);

  @Override
  public MetadataType getStaticMetadata() {
    // The loaded schema becomes the array's element type; for example, a schema describing one
    // record yields an array of such records.
    return create(JAVA).arrayType().of(loadSchema(getSchemaPath())).build();
  }
}
