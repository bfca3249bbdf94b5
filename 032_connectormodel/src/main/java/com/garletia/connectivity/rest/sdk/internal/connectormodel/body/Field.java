/*
 * Holds a field's path together with the resolver expression for its value provider and an
 * override resolver. All three are set once in the constructor without null checks, so any of them
 * may be null, and the getters only read them back.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.body;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.OverrideResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;

public class Field {

  private final String path;
  private final ResolverExpression<ValueProviderDefinition> valueProvider;
  private final OverrideResolver overrideResolver;

  public Field(String path, ResolverExpression<ValueProviderDefinition> valueProvider,
      OverrideResolver overrideResolver) {
    this.path = path;
    this.valueProvider = valueProvider;
    this.overrideResolver = overrideResolver;
  }

  public String getPath() {
    return path;
  }

  public ResolverExpression<ValueProviderDefinition> getValueProvider() {
    return valueProvider;
  }

  public OverrideResolver getOverrideResolver() {
    return overrideResolver;
  }
}
