package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;

/**
 * Collects a value that a trigger binds to a parameter of its polling request.
 */
public class ParameterBindingBuilder extends TriggerParameterBindingBuilder {

  public ParameterBindingBuilder(String name, ParameterType parameterType) {
    super(name, parameterType);
  }

  /** A copy of another binding builder. */
  public ParameterBindingBuilder(ParameterBindingBuilder base) {
    super(base.getName(), base.getParameterType());
    value(base.build().getExpression());
  }
}
