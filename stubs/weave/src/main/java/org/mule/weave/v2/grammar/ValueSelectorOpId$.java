/*
 * Stand-in for the DataWeave grammar: the operator of the value selector, a.b.
 */
package org.mule.weave.v2.grammar;

public final class ValueSelectorOpId$ extends BinaryOpIdentifier {

  public static final ValueSelectorOpId$ MODULE$ = new ValueSelectorOpId$();

  private ValueSelectorOpId$() {
    super(".");
  }
}
