package com.garletia.connectivity.rest.sdk.internal.webapi.model;

/**
 * A line and column in an API spec file.
 */
public class APIPosition {

  private final int line;
  private final int column;

  public APIPosition(int line, int column) {
    this.line = line;
    this.column = column;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }
}
