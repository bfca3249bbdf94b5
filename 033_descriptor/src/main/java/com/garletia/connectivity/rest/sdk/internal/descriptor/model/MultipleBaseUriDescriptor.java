/*
 * Holds one entry of a set of base URIs: its name, its URI value and whether it is flagged as the
 * default.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * One named base URI among several.
 */
public class MultipleBaseUriDescriptor extends DescriptorElement {

  private final String name;
  private final String value;
  /**
   * This is a primitive, so it is always true or false, and isDefault exposes it.
   */
  private final boolean defaultUri;

  public MultipleBaseUriDescriptor(String name, String value, boolean defaultUri, DescriptorElementLocation location) {
    super(location);
    this.name = name;
    this.value = value;
    this.defaultUri = defaultUri;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public boolean isDefault() {
    return defaultUri;
  }
}
