/*
 * Stand-in for the DataWeave type system: the Date type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class LocalDateType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.LocalDateType {

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitLocalDateType(this);
  }

  @Override
  protected WeaveType copy() {
    return new LocalDateType();
  }

  @Override
  protected String typeText() {
    return "Date";
  }
}
