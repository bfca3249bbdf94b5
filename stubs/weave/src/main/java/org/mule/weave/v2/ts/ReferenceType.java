/*
 * Stand-in for the DataWeave type system: the base of the types that refer to another type.
 */
package org.mule.weave.v2.ts;

public abstract class ReferenceType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.ReferenceType {

  @Override
  public abstract WeaveType resolveType();

  /** The name the reference is written with. */
  public String referenceName() {
    return getReferenceTypeName();
  }

  @Override
  public org.mule.weave.v2.api.tooling.ts.DWType getBaseType() {
    return resolveType().getBaseType();
  }
}
