package com.garletia.connectivity.rest.sdk.internal.connectormodel.body;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.OverrideResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;

/**
 * A field of a request body, with its value provider and the resolver of its type.
 */
public class Field {

  private final String name;
  private final ResolverExpression<ValueProviderDefinition> valueProvider;
  private final OverrideResolver overrideResolver;

  public Field(String name, ResolverExpression<ValueProviderDefinition> valueProvider, OverrideResolver overrideResolver) {
    this.name = name;
    this.valueProvider = valueProvider;
    this.overrideResolver = overrideResolver;
  }

  public String getName() {
    return name;
  }

  public ResolverExpression<ValueProviderDefinition> getValueProvider() {
    return valueProvider;
  }

  public OverrideResolver getOverrideResolver() {
    return overrideResolver;
  }
}
