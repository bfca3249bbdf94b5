/*
 * Stand-in for the DataWeave type system: the Binary type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class BinaryType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.BinaryType {

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitBinaryType(this);
  }

  @Override
  protected WeaveType copy() {
    return new BinaryType();
  }

  @Override
  protected String typeText() {
    return "Binary";
  }
}
