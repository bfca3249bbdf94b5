/*
 * Stand-in for the DataWeave type system: the Null type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class NullType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.NullType {

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitNullType(this);
  }

  @Override
  protected WeaveType copy() {
    return new NullType();
  }

  @Override
  protected String typeText() {
    return "Null";
  }
}
