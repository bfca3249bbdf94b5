/*
 * Stand-in for the DataWeave grammar: the identifier of a binary operator.
 */
package org.mule.weave.v2.grammar;

public abstract class BinaryOpIdentifier {

  private final String name;

  protected BinaryOpIdentifier(String name) {
    this.name = name;
  }

  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
