/*
 * Stand-in for the DataWeave grammar: a binary operator, known by the text it is written with.
 */
package org.mule.weave.v2.grammar;

public abstract class BinaryOpIdentifier {

  private final String name;

  protected BinaryOpIdentifier(String name) {
    this.name = name;
  }

  /** The operator as written between its operands, e.g. "as" or "==". */
  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
