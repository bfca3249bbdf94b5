/*
 * Describes the request sent to test a connection (path, HTTP method and media type) and how its
 * response is judged. The response is checked against a set of accepted status codes, a list of
 * expression-based validations and an optional status code validation config. Every field is set
 * once at construction.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

import java.util.List;
import java.util.Set;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.http.api.HttpConstants;

/**
 * How a connection is tested: the request and how its response is validated.
 */
public class TestConnectionConfig {

  private final String path;
  private final HttpConstants.Method method;
  /**
   * Status codes are kept as strings in a Set, so a code given twice counts only once.
   */
  private final Set<String> validStatusCodes;
  private final MediaType mediaType;
  private final List<TestConnectionValidationConfig> validations;
  /**
   * Null when the shorter constructor is used.
   */
  private final TestConnectionStatusCodeValidationConfig statusCodeValidationConfig;

  public TestConnectionConfig(String path, HttpConstants.Method method, Set<String> validStatusCodes, MediaType mediaType, List<TestConnectionValidationConfig> validations, TestConnectionStatusCodeValidationConfig statusCodeValidationConfig) {
    this.path = path;
    this.method = method;
    this.validStatusCodes = validStatusCodes;
    this.mediaType = mediaType;
    this.validations = validations;
    this.statusCodeValidationConfig = statusCodeValidationConfig;
  }

  public String getPath() {
    return path;
  }

  public HttpConstants.Method getMethod() {
    return method;
  }

  public Set<String> getValidStatusCodes() {
    return validStatusCodes;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  public List<TestConnectionValidationConfig> getValidations() {
    return validations;
  }

  public TestConnectionStatusCodeValidationConfig getStatusCodeValidationConfig() {
    return statusCodeValidationConfig;
  }

  /**
   * Shorter form without a status code validation config. It delegates with null, so
   * getStatusCodeValidationConfig() returns null.
   */
  public TestConnectionConfig(String path, HttpConstants.Method method, Set<String> validStatusCodes, MediaType mediaType,
                              List<TestConnectionValidationConfig> validations) {
    this(path, method, validStatusCodes, mediaType, validations, null);
  }
}
