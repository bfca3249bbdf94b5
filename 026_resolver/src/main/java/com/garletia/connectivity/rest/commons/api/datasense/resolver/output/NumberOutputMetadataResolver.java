/*
 * Declares a fixed number output type in the Java metadata format, independent of any call
 * context.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.output;

import static org.mule.metadata.api.builder.BaseTypeBuilder.create;
import static org.mule.metadata.api.model.MetadataFormat.JAVA;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.resolving.OutputStaticTypeResolver;

public abstract class NumberOutputMetadataResolver extends OutputStaticTypeResolver {

  @Override
  public MetadataType getStaticMetadata() {
    // No integer() restriction is applied, so any numeric value fits the declared type.
    return create(JAVA).numberType().build();
  }
}
