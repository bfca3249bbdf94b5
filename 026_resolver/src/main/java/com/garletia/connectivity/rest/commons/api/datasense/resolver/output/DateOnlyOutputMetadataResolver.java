/*
 * Declares a fixed date output type in the Java metadata format, independent of any call context.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.output;

import static org.mule.metadata.api.builder.BaseTypeBuilder.create;
import static org.mule.metadata.api.model.MetadataFormat.JAVA;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.resolving.OutputStaticTypeResolver;

public abstract class DateOnlyOutputMetadataResolver extends OutputStaticTypeResolver {

  @Override
  public MetadataType getStaticMetadata() {
    // Uses dateType, which carries no time part; the date-time and time-only resolvers use
    // different builders.
    return create(JAVA).dateType().build();
  }
}
