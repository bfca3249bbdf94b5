/*
 * Stand-in for the DataWeave grammar: the operator of the dynamic selector, a[b].
 */
package org.mule.weave.v2.grammar;

public final class DynamicSelectorOpId$ extends BinaryOpIdentifier {

  public static final DynamicSelectorOpId$ MODULE$ = new DynamicSelectorOpId$();

  private DynamicSelectorOpId$() {
    super("[]");
  }
}
