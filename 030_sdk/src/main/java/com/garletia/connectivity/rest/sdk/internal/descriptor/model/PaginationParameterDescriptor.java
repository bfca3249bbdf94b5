/*
 * Abstract base for pagination parameter descriptors, keeping the parameter name in a protected
 * final field that subclass constructors set through super.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public abstract class PaginationParameterDescriptor extends DescriptorElement {
  protected final String name;

  public PaginationParameterDescriptor(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
