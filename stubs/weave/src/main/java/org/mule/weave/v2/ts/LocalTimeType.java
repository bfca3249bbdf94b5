/*
 * Stand-in for the DataWeave type system: the LocalTime type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class LocalTimeType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.LocalTimeType {

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitLocalTimeType(this);
  }

  @Override
  protected WeaveType copy() {
    return new LocalTimeType();
  }

  @Override
  protected String typeText() {
    return "LocalTime";
  }
}
