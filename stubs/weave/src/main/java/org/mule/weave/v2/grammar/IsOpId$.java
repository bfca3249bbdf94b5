/*
 * Stand-in for the DataWeave grammar: the operator of a type test, value is Type.
 */
package org.mule.weave.v2.grammar;

public final class IsOpId$ extends BinaryOpIdentifier {

  public static final IsOpId$ MODULE$ = new IsOpId$();

  private IsOpId$() {
    super("is");
  }
}
