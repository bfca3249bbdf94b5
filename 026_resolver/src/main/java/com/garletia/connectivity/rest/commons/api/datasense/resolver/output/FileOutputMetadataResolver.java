package com.garletia.connectivity.rest.commons.api.datasense.resolver.output;

import static org.mule.metadata.api.builder.BaseTypeBuilder.create;
import static org.mule.metadata.api.model.MetadataFormat.JAVA;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.resolving.OutputStaticTypeResolver;

/**
 * An output resolver for operations whose output is a file: binary content.
 */
public abstract class FileOutputMetadataResolver extends OutputStaticTypeResolver {

  @Override
  public MetadataType getStaticMetadata() {
    return create(JAVA).binaryType().build();
  }
}
