/*
 * Declares a fixed local date-time output type in the Java metadata format, independent of any
 * call context.
 */
package com.garletia.connectivity.rest.commons.api.datasense.resolver.output;

import static org.mule.metadata.api.builder.BaseTypeBuilder.create;
import static org.mule.metadata.api.model.MetadataFormat.JAVA;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.resolving.OutputStaticTypeResolver;

public abstract class DateTimeOutputMetadataResolver extends OutputStaticTypeResolver {

  @Override
  public MetadataType getStaticMetadata() {
    // Uses localDateTimeType rather than dateType, so the declared type includes a time part.
    return create(JAVA).localDateTimeType().build();
  }
}
