/*
 * Wraps an expression string and evaluates it through the context's resolve, asking for Mule's
 * OBJECT data type (not this package's DataType enum) and unwrapping the typed value.
 */
package com.garletia.connectivity.rest.commons.internal.model.common;

import org.mule.runtime.api.metadata.DataType;

/**
 * An expression evaluated against the variables of an {@link EvaluationContext}.
 */
public class Expression implements Evaluable {

  private final String value;

  public Expression(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public Object evaluate(EvaluationContext evaluationContext) {
    return evaluationContext.resolve(value, DataType.OBJECT).getValue();
  }
}
