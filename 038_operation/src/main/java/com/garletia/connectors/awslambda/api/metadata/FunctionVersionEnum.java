/*
 * One-constant enum; getValue returns the exact string "ALL" for that constant.
 */
package com.garletia.connectors.awslambda.api.metadata;

public enum FunctionVersionEnum {
  ALL("ALL");

  /**
   * Value sent to the API.
   */
  private final String value;

  FunctionVersionEnum(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
