/*
 * Immutable model of one field inside an auxiliary body binding: a parameter name and an optional
 * override resolver, tied to a source location. Instances come from the constructor or from the
 * nested Builder.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class AuxiliarBodyFieldDescriptor extends DescriptorElement {

  private final String paramName;
  private final OverrideResolverDescriptor overrideResolver;

  public AuxiliarBodyFieldDescriptor(String paramName, OverrideResolverDescriptor overrideResolver,
      DescriptorElementLocation location) {
    super(location);
    this.paramName = paramName;
    this.overrideResolver = overrideResolver;
  }

  public String getParamName() {
    return paramName;
  }

  public OverrideResolverDescriptor getOverrideResolver() {
    return overrideResolver;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the three values in any order. Unset values stay null because the builder applies no
   * defaults and no checks.
   */
  public static final class Builder {

    private String paramName;
    private OverrideResolverDescriptor overrideResolver;
    private DescriptorElementLocation location;

    public Builder setParamName(String paramName) {
      this.paramName = paramName;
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
     * Each call creates a new descriptor, so one builder can produce several instances that share
     * the same references.
     */
    public AuxiliarBodyFieldDescriptor build() {
      return new AuxiliarBodyFieldDescriptor(paramName, overrideResolver,
                                             location);
    }
  }


}
