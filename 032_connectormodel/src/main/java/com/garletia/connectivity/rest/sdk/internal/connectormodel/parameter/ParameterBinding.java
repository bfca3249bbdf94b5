/*
 * Pairs a target, identified by parameter kind and name, with an expression whose value is bound
 * to it, plus optional body fields and an override resolver. All values are fixed at construction.
 * The subclass in the trigger package builds instances that are never ignored and have no fields
 * or resolver.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Field;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.OverrideResolver;
import java.util.List;

/**
 * A value an operation adapter binds to a parameter or the body of a request or response.
 */
public class ParameterBinding {

  private final ParameterType parameterType;
  private final String name;
  private final String expression;
  /**
   * Boxed and read only through isIgnored(), which maps null to false.
   */
  private final Boolean ignored;
  private final List<Field> fields;
  private final OverrideResolver overrideResolver;

  public ParameterBinding(ParameterType parameterType, String name, String expression, Boolean ignored, List<Field> fields, OverrideResolver overrideResolver) {
    this.parameterType = parameterType;
    this.name = name;
    this.expression = expression;
    this.ignored = ignored;
    this.fields = fields;
    this.overrideResolver = overrideResolver;
  }

  public ParameterType getParameterType() {
    return parameterType;
  }

  public String getName() {
    return name;
  }

  public String getExpression() {
    return expression;
  }

  public List<Field> getFields() {
    return fields;
  }

  public OverrideResolver getOverrideResolver() {
    return overrideResolver;
  }

  public boolean isIgnored() {
    // A null or false flag both read as not ignored; only an explicit true gives true.
    return Boolean.TRUE.equals(ignored);
  }
}
