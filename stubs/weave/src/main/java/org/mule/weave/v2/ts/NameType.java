/*
 * Stand-in for the DataWeave type system: the name of a key; empty for a key that accepts any name.
 */
package org.mule.weave.v2.ts;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;
import org.mule.weave.v2.parser.ast.QName;

import scala.Option;

public class NameType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.NameType {

  private final Option<QName> value;

  public NameType(Option<QName> value) {
    this.value = value;
  }

  public Option<QName> value() {
    return value;
  }

  @Override
  public Optional<org.mule.weave.v2.api.tooling.ts.QName> getValue() {
    return Optional.ofNullable(value.getOrElse(() -> null));
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitNameType(this);
  }

  @Override
  protected WeaveType copy() {
    return new NameType(value);
  }

  @Override
  protected String typeText() {
    return value.isDefined() ? TypeWriter.key(value.get().name()) : "_";
  }
}
