/*
 * Holds the set of accepted status codes, kept as strings, and the error-template expression tied
 * to them. Unlike its neighbours it does not extend DescriptorElement, so it has no location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.Set;

/**
 * Status codes a test connection accepts, with the error template used otherwise.
 */
public class TestConnectionStatusCodeValidationDescriptor {

  /**
   * Codes are strings, such as "200". The set is kept by reference and may be null.
   */
  private final Set<String> validStatusCodes;
  private final WeaveExpressionDescriptor errorTemplateExpression;

  public TestConnectionStatusCodeValidationDescriptor(Set<String> validStatusCodes, WeaveExpressionDescriptor errorTemplateExpression) {
    this.validStatusCodes = validStatusCodes;
    this.errorTemplateExpression = errorTemplateExpression;
  }

  public Set<String> getValidStatusCodes() {
    return validStatusCodes;
  }

  public WeaveExpressionDescriptor getErrorTemplateExpression() {
    return errorTemplateExpression;
  }
}
