/*
 * Stand-in for the DataWeave type system: an array type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class ArrayType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.ArrayType {

  private final WeaveType of;

  public ArrayType(WeaveType of) {
    this.of = of;
  }

  public WeaveType of() {
    return of;
  }

  @Override
  public WeaveType arrayOf() {
    return of;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitArrayType(this);
  }

  @Override
  protected WeaveType copy() {
    return new ArrayType(of);
  }

  @Override
  protected String typeText() {
    return "Array<" + TypeWriter.write(of) + ">";
  }
}
