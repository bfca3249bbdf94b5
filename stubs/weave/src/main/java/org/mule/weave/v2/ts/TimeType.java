/*
 * Stand-in for the DataWeave type system: the Time type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class TimeType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.TimeType {

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitTimeType(this);
  }

  @Override
  protected WeaveType copy() {
    return new TimeType();
  }

  @Override
  protected String typeText() {
    return "Time";
  }
}
