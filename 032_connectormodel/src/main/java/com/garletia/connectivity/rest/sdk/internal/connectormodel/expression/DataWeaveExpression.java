package com.garletia.connectivity.rest.sdk.internal.connectormodel.expression;

/**
 * A DataWeave expression as written.
 */
public class DataWeaveExpression {

  private final String expression;

  public DataWeaveExpression(String expression) {
    this.expression = expression;
  }

  public String getExpression() {
    return expression;
  }

  /** The expression text; the same as getExpression. */
  public String getValue() {
    return expression;
  }
}
