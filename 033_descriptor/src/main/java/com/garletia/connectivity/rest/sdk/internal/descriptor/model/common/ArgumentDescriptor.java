/*
 * Pairs an argument name with its value expression and source location. It is built either
 * directly or through the nested Builder, whose build() passes the collected name, value and
 * location to the constructor.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model.common;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;

/**
 * A named argument and its value expression.
 */
public class ArgumentDescriptor extends DescriptorElement {

  private final String name;
  /**
   * Holds a WeaveExpressionDescriptor rather than a plain string, so the value carries its own
   * location in addition to the argument's.
   */
  private final WeaveExpressionDescriptor value;

  public ArgumentDescriptor(String name, WeaveExpressionDescriptor value, DescriptorElementLocation location) {
    super(location);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public WeaveExpressionDescriptor getValue() {
    return value;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** Builder of {@link ArgumentDescriptor}; unset values stay null. */
  public static class Builder {

    private String name;
    private WeaveExpressionDescriptor value;
    private DescriptorElementLocation location;

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder value(WeaveExpressionDescriptor value) {
      this.value = value;
      return this;
    }

    public Builder location(DescriptorElementLocation location) {
      this.location = location;
      return this;
    }

    /**
     * No setter needs to be called first. A builder with nothing set yields an argument whose
     * name, value and location are all null.
     */
    public ArgumentDescriptor build() {
      return new ArgumentDescriptor(name, value, location);
    }
  }
}
