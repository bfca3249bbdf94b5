/*
 * Model of an auxiliary parameter's response bindings: an optional body binding and an output
 * resolver name, tied to a source location. The body binding is the only mutable part. It can be
 * swapped after construction, while the resolver name and location stay fixed.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class AuxiliarParameterResponseBindingsDescriptor extends DescriptorElement {

  /**
   * Not final, unlike the other fields, so setBodyBinding can replace it. Any code holding this
   * object sees the new value.
   */
  private AuxiliarBodyBindingDescriptor bodyBinding;
  private final String muleOutputResolver;

  public AuxiliarParameterResponseBindingsDescriptor(AuxiliarBodyBindingDescriptor bodyBinding,
                                                     String muleOutputResolver,
                                                     DescriptorElementLocation location) {
    super(location);
    this.bodyBinding = bodyBinding;
    this.muleOutputResolver = muleOutputResolver;
  }

  public AuxiliarBodyBindingDescriptor getBodyBinding() {
    return bodyBinding;
  }

  /**
   * Replaces the binding on this existing instance, which affects every reference to the object.
   */
  public void setBodyBinding(AuxiliarBodyBindingDescriptor body) {
    this.bodyBinding = body;
  }

  public String getMuleOutputResolver() {
    return muleOutputResolver;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Chained setters collect the values, and unset values stay null.
   */
  public static final class Builder {

    private AuxiliarBodyBindingDescriptor bodyBinding;
    private String muleOutputResolver;
    private DescriptorElementLocation location;

    public Builder setBodyBinding(AuxiliarBodyBindingDescriptor bodyBinding) {
      this.bodyBinding = bodyBinding;
      return this;
    }


    public Builder setMuleOutputResolver(String muleOutputResolver) {
      this.muleOutputResolver = muleOutputResolver;
      return this;
    }

    public Builder setLocation(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    /**
     * Each call produces a separate instance. Later changes through setBodyBinding on that
     * instance do not affect the builder.
     */
    public AuxiliarParameterResponseBindingsDescriptor build() {
      return new AuxiliarParameterResponseBindingsDescriptor(bodyBinding, muleOutputResolver, location);
    }
  }
}
