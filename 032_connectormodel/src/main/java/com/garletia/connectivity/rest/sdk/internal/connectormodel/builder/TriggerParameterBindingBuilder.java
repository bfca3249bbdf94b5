/*
 * Collects a required name and parameter type plus an optional value, then turns them into a
 * ParameterBinding through the package-private build.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterBinding;

import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;

public class TriggerParameterBindingBuilder {

  private final String name;

  private final ParameterType parameterType;

  private String value;

  public TriggerParameterBindingBuilder(String name, ParameterType parameterType) {
    Objects.requireNonNull(name);
    Objects.requireNonNull(parameterType);

    this.name = name;
    this.parameterType = parameterType;
  }

  public String getName() {
    return name;
  }

  public ParameterType getParameterType() {
    return parameterType;
  }

  public TriggerParameterBindingBuilder value(String value) {
    // A null argument keeps the earlier value, so a value once set can't be cleared back to null
    // here.
    this.value = ObjectUtils.defaultIfNull(value, this.value);

    return this;
  }

  /**
   * Value stays null if no non-null value was ever given.
   */
  ParameterBinding build() {
    return new ParameterBinding(parameterType, name, value);
  }
}
