package com.garletia.connectivity.rest.sdk.internal.connectormodel.generic;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.expression.DataWeaveExpression;

/**
 * A named argument and the expression that gives its value.
 */
public class Argument {

  private final String name;
  private final DataWeaveExpression value;

  public Argument(String name, DataWeaveExpression value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public DataWeaveExpression getValue() {
    return value;
  }

  /** The text of the value expression. */
  public String getExpression() {
    return value == null ? null : value.getExpression();
  }
}
