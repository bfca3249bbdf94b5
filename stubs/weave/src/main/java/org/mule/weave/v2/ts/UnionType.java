/*
 * Stand-in for the DataWeave type system: a union type.
 */
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.collection.Seq;

public class UnionType extends CompositeType implements org.mule.weave.v2.api.tooling.ts.UnionType {

  public UnionType(Seq<WeaveType> of) {
    super(of, "|");
  }

  @Override
  public DWType[] unionOf() {
    return memberArray();
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitUnionType(this);
  }

  @Override
  protected WeaveType copy() {
    return new UnionType(of());
  }
}
