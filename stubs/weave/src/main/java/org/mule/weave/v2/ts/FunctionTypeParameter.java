/*
 * Stand-in for the DataWeave type system: a parameter of a function type.
 */
package org.mule.weave.v2.ts;

public class FunctionTypeParameter implements org.mule.weave.v2.api.tooling.ts.FunctionTypeParameter {

  private final String name;
  private final WeaveType wtype;
  private final boolean optional;

  public FunctionTypeParameter(String name, WeaveType wtype, boolean optional) {
    this.name = name;
    this.wtype = wtype;
    this.optional = optional;
  }

  public String name() {
    return name;
  }

  public WeaveType wtype() {
    return wtype;
  }

  public boolean optional() {
    return optional;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public WeaveType getType() {
    return wtype;
  }

  @Override
  public boolean isOptional() {
    return optional;
  }

  @Override
  public String toString() {
    return name + (optional ? "?" : "") + ": " + TypeWriter.write(wtype);
  }
}
