/*
 * Holds a value resolver parameter's name and its ParameterDataType in final fields set by the
 * constructor; neither value is checked, so both may be null.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.valueresolver;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterDataType;

public class ValueResolverParameter {

  private final String name;
  private final ParameterDataType type;

  public ValueResolverParameter(String name, ParameterDataType type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public ParameterDataType getType() {
    return type;
  }
}
