/*
 * Stand-in for the API-spec parser's lexical range: start and end of a node in its source file
 * (lines from 1, columns from 0).
 */
package org.mulesoft.common.client.lexical;

import java.util.Objects;

public final class PositionRange {

  public static final PositionRange ZERO = new PositionRange(0, 0, 0, 0);

  private final int lineFrom;
  private final int columnFrom;
  private final int lineTo;
  private final int columnTo;

  public PositionRange(int lineFrom, int columnFrom, int lineTo, int columnTo) {
    this.lineFrom = lineFrom;
    this.columnFrom = columnFrom;
    this.lineTo = lineTo;
    this.columnTo = columnTo;
  }

  public int lineFrom() {
    return lineFrom;
  }

  public int columnFrom() {
    return columnFrom;
  }

  public int lineTo() {
    return lineTo;
  }

  public int columnTo() {
    return columnTo;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PositionRange p && p.lineFrom == lineFrom && p.columnFrom == columnFrom
        && p.lineTo == lineTo && p.columnTo == columnTo;
  }

  @Override
  public int hashCode() {
    return Objects.hash(lineFrom, columnFrom, lineTo, columnTo);
  }

  @Override
  public String toString() {
    return "[(" + lineFrom + "," + columnFrom + ")-(" + lineTo + "," + columnTo + ")]";
  }
}
