package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

/**
 * The request that tests a connection and how its response is validated.
 */
public class TestConnectionDescriptor extends DescriptorElement {

  private final String path;
  private final String method;
  private final String mediaType;
  private final List<String> validStatusCodes;
  private final List<TestConnectionResponseValidationDescriptor> responseValidation;
  private final TestConnectionStatusCodeValidationDescriptor statusCodeValidation;

  public TestConnectionDescriptor(String path, String method, String mediaType, List<String> validStatusCodes, List<TestConnectionResponseValidationDescriptor> responseValidation, TestConnectionStatusCodeValidationDescriptor statusCodeValidation, DescriptorElementLocation location) {
    super(location);
    this.path = path;
    this.method = method;
    this.mediaType = mediaType;
    this.validStatusCodes = validStatusCodes;
    this.responseValidation = responseValidation;
    this.statusCodeValidation = statusCodeValidation;
  }

  public String getPath() {
    return path;
  }

  public String getMethod() {
    return method;
  }

  public String getMediaType() {
    return mediaType;
  }

  public List<String> getValidStatusCodes() {
    return validStatusCodes;
  }

  public List<TestConnectionResponseValidationDescriptor> getResponseValidation() {
    return responseValidation;
  }

  public TestConnectionStatusCodeValidationDescriptor getStatusCodeValidation() {
    return statusCodeValidation;
  }
}
