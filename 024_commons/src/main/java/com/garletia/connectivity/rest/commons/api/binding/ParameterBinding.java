package com.garletia.connectivity.rest.commons.api.binding;

/**
 * A request parameter name and the expression (or literal) that gives its value.
 */
public class ParameterBinding {

  private final String key;
  private final String value;

  public ParameterBinding(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }
}
