/*
 * Stand-in for the DataWeave type system: the DateTime type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class DateTimeType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.DateTimeType {

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitDateTimeType(this);
  }

  @Override
  protected WeaveType copy() {
    return new DateTimeType();
  }

  @Override
  protected String typeText() {
    return "DateTime";
  }
}
