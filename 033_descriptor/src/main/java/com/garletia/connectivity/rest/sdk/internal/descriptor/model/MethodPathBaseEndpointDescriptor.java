/*
 * Holds a base endpoint chosen by HTTP method and path. It has no operation id, and its string
 * identifier joins the method and the path with a hyphen.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * A base endpoint named by path and HTTP method.
 */
public class MethodPathBaseEndpointDescriptor extends BaseEndpointDescriptor {

  private final String path;
  private final String method;

  public MethodPathBaseEndpointDescriptor(String path, String method, DescriptorElementLocation location) {
    super(location);
    this.path = path;
    this.method = method;
  }

  public String getPath() {
    return path;
  }

  public String getMethod() {
    return method;
  }

  public String getOperationId() {
    return null;
  }

  @Override
  public String getOperationStringIdentifier() {
    // For method "GET" and path "/items" this yields "GET-/items". A null method or path shows up
    // as the text "null".
    return method + "-" + path;
  }
}
