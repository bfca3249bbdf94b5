/*
 * Stand-in for the DataWeave type system: the Regex type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class RegexType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.RegexType {

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitRegexType(this);
  }

  @Override
  protected WeaveType copy() {
    return new RegexType();
  }

  @Override
  protected String typeText() {
    return "Regex";
  }
}
