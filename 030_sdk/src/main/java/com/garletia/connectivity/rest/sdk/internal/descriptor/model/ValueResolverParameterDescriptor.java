/*
 * Pairs a value resolver parameter's name with a DataTypeDescriptor in final fields. It does not
 * extend DescriptorElement.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class ValueResolverParameterDescriptor {

  private final String name;
  private final DataTypeDescriptor type;

  public ValueResolverParameterDescriptor(String name, DataTypeDescriptor type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public DataTypeDescriptor getType() {
    return type;
  }
}
