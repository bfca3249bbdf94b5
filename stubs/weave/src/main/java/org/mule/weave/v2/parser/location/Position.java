/*
 * Stand-in for the DataWeave parser: a position in a source text.
 */
package org.mule.weave.v2.parser.location;

public interface Position extends org.mule.weave.v2.api.tooling.location.Position {

  int index();

  int line();

  int column();

  @Override
  default int getIndex() {
    return index();
  }

  @Override
  default int getLine() {
    return line();
  }

  @Override
  default int getColumn() {
    return column();
  }
}
