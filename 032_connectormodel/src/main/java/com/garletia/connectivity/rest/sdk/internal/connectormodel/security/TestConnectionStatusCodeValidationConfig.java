/*
 * Holds a set of valid status codes, kept as strings, together with an error template expression.
 * The set is stored without a copy, so later changes the caller makes to it show through
 * getValidStatusCodes.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

import java.util.Set;

public class TestConnectionStatusCodeValidationConfig {

  private final Set<String> validStatusCodes;
  private final String errorTemplateExpression;

  public TestConnectionStatusCodeValidationConfig(Set<String> validStatusCodes,
                                                  String errorTemplateExpression) {
    this.validStatusCodes = validStatusCodes;
    this.errorTemplateExpression = errorTemplateExpression;
  }

  public Set<String> getValidStatusCodes() {
    return validStatusCodes;
  }

  public String getErrorTemplateExpression() {
    return errorTemplateExpression;
  }
}
