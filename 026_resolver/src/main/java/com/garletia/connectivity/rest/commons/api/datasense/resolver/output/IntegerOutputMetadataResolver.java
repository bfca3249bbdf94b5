/*
 * Declares a fixed integer output type in the Java metadata format, independent of any call
 * context.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.output;

import static org.mule.metadata.api.builder.BaseTypeBuilder.create;
import static org.mule.metadata.api.model.MetadataFormat.JAVA;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.resolving.OutputStaticTypeResolver;

public abstract class IntegerOutputMetadataResolver extends OutputStaticTypeResolver {

  @Override
  public MetadataType getStaticMetadata() {
    // Narrows the number type with integer(); NumberOutputMetadataResolver omits this step and
    // declares a general number.
    return create(JAVA).numberType().integer().build();
  }
}
