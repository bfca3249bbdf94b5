/*
 * Hands a sample-data resolver descriptor unchanged to a SampleDataBuilder, which does all the
 * interpreting.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.sampledata.SampleDataBuilder;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;

/**
 * Applies the sample data of the descriptor to an operation's or trigger's builder.
 */
public class DescriptorSampleDataLoader {

  /**
   * Only static helpers live here, so the private constructor keeps the class from being
   * instantiated.
   */
  private DescriptorSampleDataLoader() {}

  /**
   * No conversion happens here: the descriptor is passed on as is, null included.
   */
  static void loadSampleData(ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> descriptor,
                             SampleDataBuilder sampleDataBuilder) {
    sampleDataBuilder.descriptor(descriptor);
  }
}
