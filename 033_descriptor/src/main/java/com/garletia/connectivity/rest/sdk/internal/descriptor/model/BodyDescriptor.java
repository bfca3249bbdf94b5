/*
 * Immutable model of a body: an identifier string plus its field descriptors, tied to a source
 * location. The list is stored by reference.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

public class BodyDescriptor extends DescriptorElement {

  private final String bodyIdentifier;
  private final List<FieldDescriptor> fieldDescriptors;

  public BodyDescriptor(String bodyIdentifier, List<FieldDescriptor> fieldDescriptors,
      DescriptorElementLocation location) {
    super(location);
    this.bodyIdentifier = bodyIdentifier;
    this.fieldDescriptors = fieldDescriptors;
  }

  public String getBodyIdentifier() {
    return bodyIdentifier;
  }

  public List<FieldDescriptor> getFieldDescriptors() {
    return fieldDescriptors;
  }
}
