/*
 * Stand-in for the DataWeave grammar: the as operator.
 */
package org.mule.weave.v2.grammar;

public final class AsOpId$ extends BinaryOpIdentifier {

  public static final AsOpId$ MODULE$ = new AsOpId$();

  private AsOpId$() {
    super("as");
  }
}
