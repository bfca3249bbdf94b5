package com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;

/**
 * A value a trigger binds to a parameter of its polling request: a parameter binding that is
 * never ignored and has no fields or resolver.
 */
public class ParameterBinding extends com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterBinding {

  public ParameterBinding(ParameterType parameterType, String name, String expression) {
    super(parameterType, name, expression, false, null, null);
  }
}
