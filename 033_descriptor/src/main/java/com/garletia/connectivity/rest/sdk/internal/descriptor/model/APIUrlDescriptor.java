/*
 * Keeps the spec URL string as given, unchecked, and passes its descriptor location to
 * DescriptorElement.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * An API spec given by URL.
 */
public class APIUrlDescriptor extends DescriptorElement {

  private final String url;

  public APIUrlDescriptor(String url, DescriptorElementLocation location) {
    super(location);
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
