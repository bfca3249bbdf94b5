package com.garletia.connectivity.rest.commons.api.connection.validation;

/**
 * One check of a test-connection response: a boolean expression, and optionally an expression that builds the
 * error message when the check fails.
 */
public class TestConnectionValidation {

  private final String validationExpression;
  private final String errorTemplateExpression;

  public TestConnectionValidation(String validationExpression, String errorTemplateExpression) {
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
