package com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;

/**
 * An argument passed to a declared resolver: a parameter name and its value expression.
 */
public class ResolverArgumentDescriptor extends DescriptorElement {

  private final String name;
  private final String value;

  public ResolverArgumentDescriptor(String name, String value, DescriptorElementLocation location) {
    super(location);
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
