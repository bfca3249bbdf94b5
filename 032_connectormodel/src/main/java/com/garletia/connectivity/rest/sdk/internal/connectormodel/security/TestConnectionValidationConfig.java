package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

/**
 * A check of a test connection response and the error template used when it fails.
 */
public class TestConnectionValidationConfig {

  private final String validationExpression;
  private final String errorTemplateExpression;

  public TestConnectionValidationConfig(String validationExpression, String errorTemplateExpression) {
    this.validationExpression = validationExpression;
    this.errorTemplateExpression = errorTemplateExpression;
  }

  public String getValidationExpression() {
    return validationExpression;
  }

  public String getErrorTemplateExpression() {
    return errorTemplateExpression;
  }
}
