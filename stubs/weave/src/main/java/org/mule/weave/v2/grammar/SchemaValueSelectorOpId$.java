/*
 * Stand-in for the DataWeave grammar: the operator of the schema (metadata) selector, a.^b.
 */
package org.mule.weave.v2.grammar;

public final class SchemaValueSelectorOpId$ extends BinaryOpIdentifier {

  public static final SchemaValueSelectorOpId$ MODULE$ = new SchemaValueSelectorOpId$();

  private SchemaValueSelectorOpId$() {
    super(".^");
  }
}
