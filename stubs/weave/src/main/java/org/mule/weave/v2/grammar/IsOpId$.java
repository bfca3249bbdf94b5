/*
 * Stand-in for the DataWeave grammar: the is operator.
 */
package org.mule.weave.v2.grammar;

public final class IsOpId$ extends BinaryOpIdentifier {

  public static final IsOpId$ MODULE$ = new IsOpId$();

  private IsOpId$() {
    super("is");
  }
}
