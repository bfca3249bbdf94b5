/*
 * Stand-in for the DataWeave grammar: identifies a binary operator and how it is written.
 */
package org.mule.weave.v2.grammar;

public abstract class BinaryOpIdentifier {

  private final String name;

  protected BinaryOpIdentifier(String name) {
    this.name = name;
  }

  /** The operator as written between its operands ("." for a value selector). */
  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
