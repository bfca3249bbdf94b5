/*
 * Fixes the generic declaration builder to sample data definitions, handing it a constructor
 * reference so that each definition call starts from a new SampleDataDefinitionBuilder.
 */
package com.garletia.connectivity.rest.commons.internal.model.builder.sampledata;

import com.garletia.connectivity.rest.commons.internal.model.builder.common.ResolverDeclarationBuilder;
import com.garletia.connectivity.rest.commons.internal.model.sampledata.SampleDataResolverDefinition;

/**
 * Declares a sample data resolver of a generated connector.
 */
public class SampleDataResolverDeclarationBuilder
    extends ResolverDeclarationBuilder<SampleDataResolverDefinition, SampleDataDefinitionBuilder> {

  public SampleDataResolverDeclarationBuilder(String name) {
    super(name, SampleDataDefinitionBuilder::new);
  }
}
