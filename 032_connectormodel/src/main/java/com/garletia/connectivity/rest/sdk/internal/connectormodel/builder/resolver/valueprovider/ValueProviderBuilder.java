package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.valueprovider;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;

/**
 * Holds the value provider of a parameter or field until the model is built.
 */
public class ValueProviderBuilder {

  private ResolverExpression<ValueProviderDefinition> valueProvider;

  public ValueProviderBuilder valueProvider(ResolverExpression<ValueProviderDefinition> valueProvider) {
    if (valueProvider != null) {
      this.valueProvider = valueProvider;
    }
    return this;
  }

  /** The value provider, or null when none was set. */
  public ResolverExpression<ValueProviderDefinition> build() {
    return valueProvider;
  }
}
