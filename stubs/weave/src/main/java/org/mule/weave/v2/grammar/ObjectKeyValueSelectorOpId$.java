/*
 * Stand-in for the DataWeave grammar: the key-value selector (a.&b) operator.
 */
package org.mule.weave.v2.grammar;

public final class ObjectKeyValueSelectorOpId$ extends BinaryOpIdentifier {

  public static final ObjectKeyValueSelectorOpId$ MODULE$ = new ObjectKeyValueSelectorOpId$();

  private ObjectKeyValueSelectorOpId$() {
    super(".&");
  }
}
