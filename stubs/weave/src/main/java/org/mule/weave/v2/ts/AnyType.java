/*
 * Stand-in for the DataWeave type system: the Any type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class AnyType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.AnyType {

  public static AnyType apply() {
    return new AnyType();
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitAnyType(this);
  }

  @Override
  protected WeaveType copy() {
    return new AnyType();
  }

  @Override
  protected String typeText() {
    return "Any";
  }
}
