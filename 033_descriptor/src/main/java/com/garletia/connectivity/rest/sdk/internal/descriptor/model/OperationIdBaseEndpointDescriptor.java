/*
 * Holds a base endpoint chosen by an operation id alone. Path and method read as null, and the
 * string identifier is just the operation id.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * A base endpoint named by the operation id of the API spec.
 */
public class OperationIdBaseEndpointDescriptor extends BaseEndpointDescriptor {

  private final String operationId;

  public OperationIdBaseEndpointDescriptor(String operationId, DescriptorElementLocation location) {
    super(location);
    this.operationId = operationId;
  }

  public String getOperationId() {
    return operationId;
  }

  public String getPath() {
    return null;
  }

  public String getMethod() {
    return null;
  }

  @Override
  public String getOperationStringIdentifier() {
    // A null operation id gives a null identifier, unlike the method-path variant, which would
    // give the text "null-null".
    return operationId;
  }
}
