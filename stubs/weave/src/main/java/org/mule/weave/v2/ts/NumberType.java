/*
 * Stand-in for the DataWeave type system: Number, or a number literal type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.Option;

public class NumberType extends TextLiteralType implements org.mule.weave.v2.api.tooling.ts.NumberType {

  public NumberType(Option<String> value) {
    super(value);
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitNumberType(this);
  }

  @Override
  protected WeaveType copy() {
    return new NumberType(value());
  }

  @Override
  protected String typeText() {
    return value().isDefined() ? value().get() : "Number";
  }
}
