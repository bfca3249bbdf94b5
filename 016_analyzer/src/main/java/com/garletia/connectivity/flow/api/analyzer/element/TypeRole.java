package com.garletia.connectivity.flow.api.analyzer.element;

/**
 * Role a type plays in an operation or trigger.
 */
public enum TypeRole {
  /**
   * These strings become path segments, so renaming them changes every reported type path.
   */
  INPUT("input"),
  OUTPUT("output");

  private final String pathComponent;

  TypeRole(String pathComponent) {
    this.pathComponent = pathComponent;
  }

  public String getPathComponent() {
    return pathComponent;
  }
}
