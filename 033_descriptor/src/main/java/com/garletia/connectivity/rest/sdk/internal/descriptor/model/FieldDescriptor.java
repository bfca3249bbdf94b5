/*
 * Immutable model of a named field with an optional value provider resolver expression and an
 * optional override resolver, tied to a source location. Instances come from the constructor or
 * from the nested Builder. The builder only gathers values and forwards them in constructor order,
 * with no defaults and no checks.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;

public class FieldDescriptor extends DescriptorElement {

  private final String paramName;
  /**
   * A resolver expression typed to value provider definitions. It may be null when no provider is
   * configured.
   */
  private final ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProviders;
  private final OverrideResolverDescriptor overrideResolver;

  public FieldDescriptor(String paramName,
      ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProviders,
      OverrideResolverDescriptor overrideResolver, DescriptorElementLocation location) {
    super(location);
    this.paramName = paramName;
    this.valueProviders = valueProviders;
    this.overrideResolver = overrideResolver;
  }

  public String getParamName() {
    return paramName;
  }

  public ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> getValueProviders() {
    return valueProviders;
  }

  public OverrideResolverDescriptor getOverrideResolver() {
    return overrideResolver;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Mutable and reusable: every build call takes the current field values. Setters return this for
   * chaining.
   */
  public static final class Builder {

    private String paramName;
    private ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProviders;
    private OverrideResolverDescriptor overrideResolver;
    private DescriptorElementLocation location;

    public Builder setParamName(String paramName) {
      this.paramName = paramName;
      return this;
    }

    public Builder setValueProviders(
        ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProviders) {
      this.valueProviders = valueProviders;
      return this;
    }

    public Builder setOverrideResolver(OverrideResolverDescriptor overrideResolver) {
      this.overrideResolver = overrideResolver;
      return this;
    }

    public Builder setLocation(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    /**
     * Passes the values straight through, so a missing paramName gives a descriptor with a null
     * name rather than an error.
     */
    public FieldDescriptor build() {
      return new FieldDescriptor(paramName, valueProviders, overrideResolver, location);
    }
  }
}
