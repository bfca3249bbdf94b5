/*
 * Stand-in for the DataWeave type system: the Period type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class PeriodType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.PeriodType {

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitPeriodType(this);
  }

  @Override
  protected WeaveType copy() {
    return new PeriodType();
  }

  @Override
  protected String typeText() {
    return "Period";
  }
}
