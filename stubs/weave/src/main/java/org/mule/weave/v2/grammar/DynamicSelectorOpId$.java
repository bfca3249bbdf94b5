/*
 * Stand-in for the DataWeave grammar: the dynamic selector (a[b]) operator.
 */
package org.mule.weave.v2.grammar;

public final class DynamicSelectorOpId$ extends BinaryOpIdentifier {

  public static final DynamicSelectorOpId$ MODULE$ = new DynamicSelectorOpId$();

  private DynamicSelectorOpId$() {
    super("[]");
  }
}
