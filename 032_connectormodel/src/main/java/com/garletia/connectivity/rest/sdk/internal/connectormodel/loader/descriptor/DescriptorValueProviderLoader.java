/*
 * Converts a value-provider resolver descriptor with a new ConnectorValueProviderBuilder and
 * stores the result on the given ValueProviderBuilder. DescriptorParameterLoader and the trigger
 * loading in DescriptorConnectorModelLoader call it once per parameter.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.valueprovider.ConnectorValueProviderBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.valueprovider.ValueProviderBuilder;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;

/**
 * Applies a value provider of the descriptor to a parameter's or field's builder.
 */
public class DescriptorValueProviderLoader {

  /**
   * Only static helpers live here, so the private constructor keeps the class from being
   * instantiated.
   */
  private DescriptorValueProviderLoader() {}

  /**
   * Whatever buildValueProvider returns is set on the builder, including for parameters that
   * declare no value provider.
   */
  static void loadValueProvider(ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> descriptor,
                                ValueProviderBuilder valueProviderBuilder) {
    valueProviderBuilder.valueProvider(new ConnectorValueProviderBuilder().buildValueProvider(descriptor));
  }
}
