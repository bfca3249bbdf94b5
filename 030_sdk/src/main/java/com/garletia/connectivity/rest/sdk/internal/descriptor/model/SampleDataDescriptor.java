/*
 * Descriptor element that carries only the SampleDataTypeDescriptor given at construction and
 * returns it unchanged from its getter.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

public class SampleDataDescriptor extends DescriptorElement {

  private final SampleDataTypeDescriptor type;

  public SampleDataDescriptor(SampleDataTypeDescriptor type) {
    this.type = type;
  }

  public SampleDataTypeDescriptor getType() {
    return type;
  }
}
