package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

/**
 * The base URI of the connector: a value and its type, and named alternatives.
 */
public class BaseUriDescriptor extends DescriptorElement {

  private final String value;
  private final String type;
  private final List<MultipleBaseUriDescriptor> mapping;

  public BaseUriDescriptor(String value, String type, List<MultipleBaseUriDescriptor> mapping, DescriptorElementLocation location) {
    super(location);
    this.value = value;
    this.type = type;
    this.mapping = mapping;
  }

  public String getValue() {
    return value;
  }

  public String getType() {
    return type;
  }

  public List<MultipleBaseUriDescriptor> getMapping() {
    return mapping;
  }
}
