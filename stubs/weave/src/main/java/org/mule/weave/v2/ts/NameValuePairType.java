/*
 * Stand-in for the DataWeave type system: an attribute of a key.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class NameValuePairType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.NameValuePairType {

  private final WeaveType name;
  private final WeaveType value;
  private final boolean optional;

  public NameValuePairType(WeaveType name, WeaveType value, boolean optional) {
    this.name = name;
    this.value = value;
    this.optional = optional;
  }

  public WeaveType name() {
    return name;
  }

  public WeaveType value() {
    return value;
  }

  public boolean optional() {
    return optional;
  }

  @Override
  public WeaveType getName() {
    return name;
  }

  @Override
  public WeaveType getValue() {
    return value;
  }

  @Override
  public boolean isOptional() {
    return optional;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  protected WeaveType copy() {
    return new NameValuePairType(name, value, optional);
  }

  @Override
  protected String typeText() {
    return "@" + TypeWriter.write(name) + (optional ? "?" : "") + ": " + TypeWriter.write(value);
  }
}
