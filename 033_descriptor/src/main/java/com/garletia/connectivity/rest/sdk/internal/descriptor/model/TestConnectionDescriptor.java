/*
 * Describes the request that tests a connection (path, method and media type) and two ways its
 * response is judged: a list of response checks and an optional status-code check.
 * getValidStatusCodes reads through to the status-code check.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;
import java.util.Set;

/**
 * The request that tests a connection and how its response is validated.
 */
public class TestConnectionDescriptor extends DescriptorElement {

  private final String path;
  private final String method;
  private final String mediaType;
  /**
   * Each entry pairs a check expression with its own error template.
   */
  private final List<TestConnectionResponseValidationDescriptor> responseValidation;
  /**
   * May be null. getValidStatusCodes allows for that case.
   */
  private final TestConnectionStatusCodeValidationDescriptor statusCodeValidation;

  public TestConnectionDescriptor(String path, String method, String mediaType, List<TestConnectionResponseValidationDescriptor> responseValidation, TestConnectionStatusCodeValidationDescriptor statusCodeValidation, DescriptorElementLocation location) {
    super(location);
    this.path = path;
    this.method = method;
    this.mediaType = mediaType;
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

  public List<TestConnectionResponseValidationDescriptor> getResponseValidation() {
    return responseValidation;
  }

  public TestConnectionStatusCodeValidationDescriptor getStatusCodeValidation() {
    return statusCodeValidation;
  }

  /** The status codes the status code validation accepts, or null without one. */
  public Set<String> getValidStatusCodes() {
    // Returns null, not an empty set, when there is no status-code check, so callers must tell the
    // two apart.
    return statusCodeValidation == null ? null : statusCodeValidation.getValidStatusCodes();
  }
}
