/*
 * Stand-in for the DataWeave type system: an intersection type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.collection.Seq;

public class IntersectionType extends CompositeType implements org.mule.weave.v2.api.tooling.ts.IntersectionType {

  public IntersectionType(Seq<WeaveType> of) {
    super(of, "&");
  }

  @Override
  public DWType[] intersectionOf() {
    return memberArray();
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitIntersectionType(this);
  }

  @Override
  protected WeaveType copy() {
    return new IntersectionType(of());
  }
}
