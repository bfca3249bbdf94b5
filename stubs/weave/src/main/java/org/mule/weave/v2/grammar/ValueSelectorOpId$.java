/*
 * Stand-in for the DataWeave grammar: the value selector (a.b) operator.
 */
package org.mule.weave.v2.grammar;

public final class ValueSelectorOpId$ extends BinaryOpIdentifier {

  public static final ValueSelectorOpId$ MODULE$ = new ValueSelectorOpId$();

  private ValueSelectorOpId$() {
    super(".");
  }
}
