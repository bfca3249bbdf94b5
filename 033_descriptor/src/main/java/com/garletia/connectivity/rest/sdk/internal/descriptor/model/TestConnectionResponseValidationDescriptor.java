/*
 * Pairs one expression that checks the test-connection response with the error-template expression
 * tied to it. Both are set in the constructor.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * A check of the test connection response and the error template used when it fails.
 */
public class TestConnectionResponseValidationDescriptor extends DescriptorElement {

  /**
   * Stored as given. Nothing here requires either expression to be non-null.
   */
  private final WeaveExpressionDescriptor validationExpression;
  private final WeaveExpressionDescriptor errorTemplateExpression;

  public TestConnectionResponseValidationDescriptor(WeaveExpressionDescriptor validationExpression, WeaveExpressionDescriptor errorTemplateExpression, DescriptorElementLocation location) {
    super(location);
    this.validationExpression = validationExpression;
    this.errorTemplateExpression = errorTemplateExpression;
  }

  public WeaveExpressionDescriptor getValidationExpression() {
    return validationExpression;
  }

  public WeaveExpressionDescriptor getErrorTemplateExpression() {
    return errorTemplateExpression;
  }
}
