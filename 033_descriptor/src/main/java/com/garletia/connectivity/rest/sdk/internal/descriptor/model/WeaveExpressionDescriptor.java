/*
 * Wraps a single expression string with the location it was read from. The text is stored as
 * given, with no parsing or checks.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * A DataWeave expression written in the descriptor.
 */
public class WeaveExpressionDescriptor extends DescriptorElement {

  private final String expression;

  public WeaveExpressionDescriptor(String expression, DescriptorElementLocation location) {
    super(location);
    this.expression = expression;
  }

  public String getExpression() {
    return expression;
  }
}
