/*
 * Holds one declared resolver parameter: a name, a data type kept as a plain string, a boxed
 * required flag and the source location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;

/**
 * A parameter of a declared resolver.
 */
public class ResolverParameterDescriptor extends DescriptorElement {

  private final String name;
  private final String dataType;
  /**
   * Boxed, so it may be null as well as true or false. Unlike TriggerParameterDescriptor, there is
   * no isRequired() helper that folds null into false.
   */
  private final Boolean required;

  public ResolverParameterDescriptor(String name, String dataType, Boolean required, DescriptorElementLocation location) {
    super(location);
    this.name = name;
    this.dataType = dataType;
    this.required = required;
  }

  public String getName() {
    return name;
  }

  public String getDataType() {
    return dataType;
  }

  public Boolean getRequired() {
    return required;
  }
}
