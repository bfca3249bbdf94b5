package com.garletia.connectivity.rest.commons.internal.model.dataexpressions;

/**
 * A field of a data expression's body bound to the value of an expression.
 */
public class BindingField {

  private final String name;
  private final String value;

  public BindingField(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
