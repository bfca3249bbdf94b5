/*
 * Stand-in for the DataWeave type system: the LocalDateTime type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class LocalDateTimeType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.LocalDateTimeType {

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitLocalDateTimeType(this);
  }

  @Override
  protected WeaveType copy() {
    return new LocalDateTimeType();
  }

  @Override
  protected String typeText() {
    return "LocalDateTime";
  }
}
