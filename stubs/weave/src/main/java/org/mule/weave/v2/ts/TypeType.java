/*
 * Stand-in for the DataWeave type system: the type of a type value (Type<T>).
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class TypeType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.TypeType {

  private final WeaveType t;

  public TypeType(WeaveType t) {
    this.t = t;
  }

  public WeaveType t() {
    return t;
  }

  @Override
  public WeaveType getType() {
    return t;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitTypeType(this);
  }

  @Override
  protected WeaveType copy() {
    return new TypeType(t);
  }

  @Override
  protected String typeText() {
    return "Type<" + TypeWriter.write(t) + ">";
  }
}
