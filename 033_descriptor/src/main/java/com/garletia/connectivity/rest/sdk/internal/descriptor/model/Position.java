/*
 * Holds a line and column pair. Two values are equal when both numbers match, and they print as
 * "line:column".
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * A line and column in a descriptor file; both count from 1.
 */
public class Position {

  private final int line;
  private final int column;

  public Position(int line, int column) {
    this.line = line;
    this.column = column;
  }

  public int getLine() {
    return line;
  }

  public int getColumn() {
    return column;
  }

  @Override
  public boolean equals(Object o) {
    // Compares both numbers. instanceof also makes a null argument give false.
    return o instanceof Position && ((Position) o).line == line && ((Position) o).column == column;
  }

  @Override
  public int hashCode() {
    // Agrees with equals. Position(2, 5) hashes to 31*2+5 = 67.
    return 31 * line + column;
  }

  @Override
  public String toString() {
    // Position(2, 5) prints as "2:5".
    return line + ":" + column;
  }
}
