/*
 * Stand-in for the DataWeave grammar: the operator of a type coercion, value as Type.
 */
package org.mule.weave.v2.grammar;

public final class AsOpId$ extends BinaryOpIdentifier {

  public static final AsOpId$ MODULE$ = new AsOpId$();

  private AsOpId$() {
    super("as");
  }
}
