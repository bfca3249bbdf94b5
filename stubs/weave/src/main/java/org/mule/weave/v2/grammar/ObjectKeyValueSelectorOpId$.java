/*
 * Stand-in for the DataWeave grammar: the operator of the key-value pair selector, a.&b.
 */
package org.mule.weave.v2.grammar;

public final class ObjectKeyValueSelectorOpId$ extends BinaryOpIdentifier {

  public static final ObjectKeyValueSelectorOpId$ MODULE$ = new ObjectKeyValueSelectorOpId$();

  private ObjectKeyValueSelectorOpId$() {
    super(".&");
  }
}
