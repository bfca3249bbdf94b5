/*
 * Stand-in for the DataWeave parser: a plain position (index, line, column) in an input.
 */
package org.mule.weave.v2.parser.location;

public class SimpleParserPosition implements Position {

  public static final SimpleParserPosition UNKNOWN = new SimpleParserPosition(-1, -1, -1, null);

  private final int index;
  private final int line;
  private final int column;
  private final Object input;

  public SimpleParserPosition(int index, int line, int column, Object input) {
    this.index = index;
    this.line = line;
    this.column = column;
    this.input = input;
  }

  @Override
  public int index() {
    return index;
  }

  @Override
  public int line() {
    return line;
  }

  @Override
  public int column() {
    return column;
  }

  public Object input() {
    return input;
  }

  @Override
  public String toString() {
    return line + ":" + column;
  }
}
