/*
 * Stand-in for the DataWeave type system: the Nothing type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class NothingType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.NothingType {

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitNothingType(this);
  }

  @Override
  protected WeaveType copy() {
    return new NothingType();
  }

  @Override
  protected String typeText() {
    return "Nothing";
  }
}
