/*
 * Stand-in for the DataWeave grammar: the operator of equality, a == b.
 */
package org.mule.weave.v2.grammar;

public final class EqOpId$ extends BinaryOpIdentifier {

  public static final EqOpId$ MODULE$ = new EqOpId$();

  private EqOpId$() {
    super("==");
  }
}
