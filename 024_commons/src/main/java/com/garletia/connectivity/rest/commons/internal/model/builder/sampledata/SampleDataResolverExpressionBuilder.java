package com.garletia.connectivity.rest.commons.internal.model.builder.sampledata;

import com.garletia.connectivity.rest.commons.internal.model.builder.common.ResolverExpressionBuilder;

/**
 * Describes, in a generated connector, how a sample data resolver gets its data.
 */
public class SampleDataResolverExpressionBuilder extends ResolverExpressionBuilder<SampleDataDefinitionBuilder> {

  public SampleDataResolverExpressionBuilder() {
    super(SampleDataDefinitionBuilder::new);
  }
}
