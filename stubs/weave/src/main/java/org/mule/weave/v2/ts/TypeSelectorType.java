/*
 * Stand-in for the DataWeave type system: the type of a property of another type (Ref.field).
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class TypeSelectorType extends ReferenceType implements org.mule.weave.v2.api.tooling.ts.TypeSelectorType {

  private final ReferenceType referencedType;
  private final String refName;

  public TypeSelectorType(ReferenceType referencedType, String refName) {
    this.referencedType = referencedType;
    this.refName = refName;
  }

  /** The selected property name. */
  public String refName() {
    return refName;
  }

  public ReferenceType referencedType() {
    return referencedType;
  }

  /** The value type of the selected property of the (resolved) referenced object type. */
  @Override
  public WeaveType resolveType() {
    WeaveType target = referencedType;
    while (target instanceof ReferenceType reference) {
      target = reference.resolveType();
    }
    if (target instanceof ObjectType object) {
      for (KeyValuePairType property : object.propertyList()) {
        if (property.getKeyName().equals(refName)) {
          return property.value();
        }
      }
    }
    throw new IllegalStateException("Property  + refName +  not found in " + referencedType);
  }

  @Override
  public String getReferenceFQName() {
    return referencedType.getReferenceFQName() + "." + refName;
  }

  @Override
  public String getReferenceTypeName() {
    return referencedType.getReferenceTypeName() + "." + refName;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitTypeSelectorType(this);
  }

  @Override
  protected WeaveType copy() {
    return new TypeSelectorType(referencedType, refName);
  }

  @Override
  protected String typeText() {
    return TypeWriter.member(referencedType) + "." + TypeWriter.key(refName);
  }
}
