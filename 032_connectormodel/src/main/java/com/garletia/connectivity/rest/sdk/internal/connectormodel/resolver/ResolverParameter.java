/*
 * Describes one input that a declared resolver accepts: its name, data type and whether it is
 * required, as listed in a ResolverDeclaration.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;

/**
 * A parameter of a declared resolver.
 */
public class ResolverParameter {

  private final String name;
  private final ParameterDataType type;
  /**
   * Boxed, so getRequired() can return null as well as true or false.
   */
  private final Boolean required;

  public ResolverParameter(String name, ParameterDataType type, Boolean required) {
    this.name = name;
    this.type = type;
    this.required = required;
  }

  public String getName() {
    return name;
  }

  public ParameterDataType getType() {
    return type;
  }

  public Boolean getRequired() {
    return required;
  }
}
