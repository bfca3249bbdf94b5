/*
 * Stand-in for the DataWeave type system: Boolean, or a boolean literal type.
 */
package org.mule.weave.v2.ts;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.Option;

public class BooleanType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.BooleanType {

  private final Option<Object> value;
  private final Object constraints;

  /**
   * @param value the literal value (a Boolean), or empty for Boolean
   * @param constraints kept as given; the stand-in does not use it
   */
  public BooleanType(Option<Object> value, Object constraints) {
    this.value = value;
    this.constraints = constraints;
  }

  public Option<Object> value() {
    return value;
  }

  @Override
  public Optional<Boolean> getValue() {
    return Optional.ofNullable((Boolean) value.getOrElse(() -> null));
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitBooleanType(this);
  }

  @Override
  protected WeaveType copy() {
    return new BooleanType(value, constraints);
  }

  @Override
  protected String typeText() {
    return value.isDefined() ? String.valueOf(value.get()) : "Boolean";
  }
}
