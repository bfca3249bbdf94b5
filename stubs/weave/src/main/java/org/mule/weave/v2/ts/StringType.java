/*
 * Stand-in for the DataWeave type system: String, or a string literal type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.Option;

public class StringType extends TextLiteralType implements org.mule.weave.v2.api.tooling.ts.StringType {

  public StringType(Option<String> value) {
    super(value);
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitStringType(this);
  }

  @Override
  protected WeaveType copy() {
    return new StringType(value());
  }

  @Override
  protected String typeText() {
    return value().isDefined() ? TypeWriter.quote(value().get()) : "String";
  }
}
