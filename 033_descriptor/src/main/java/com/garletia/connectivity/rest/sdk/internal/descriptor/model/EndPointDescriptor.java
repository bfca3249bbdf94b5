/*
 * Holds one endpoint's path, its operation descriptors, an ignored flag and a base URI string, all
 * stored as given, with the location passed to DescriptorElement.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

/**
 * An endpoint (path) of the API spec and what the descriptor says of its operations.
 */
public class EndPointDescriptor extends DescriptorElement {

  private final String path;
  private final List<OperationDescriptor> operations;
  /**
   * A Boolean wrapper: isIgnored can return null, and unboxing that throws.
   */
  private final Boolean ignored;
  private final String baseUri;

  public EndPointDescriptor(String path, List<OperationDescriptor> operations, Boolean ignored, String baseUri, DescriptorElementLocation location) {
    super(location);
    this.path = path;
    this.operations = operations;
    this.ignored = ignored;
    this.baseUri = baseUri;
  }

  public String getPath() {
    return path;
  }

  /**
   * The list as given, not copied.
   */
  public List<OperationDescriptor> getOperations() {
    return operations;
  }

  public Boolean isIgnored() {
    return ignored;
  }

  public String getBaseUri() {
    return baseUri;
  }
}
