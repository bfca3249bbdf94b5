/*
 * Stand-in for the DataWeave type system: the shared part of union and intersection types, a
 * list of member types joined by an operator.
 */
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.DWType;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public abstract class CompositeType extends WeaveType {

  private final List<WeaveType> of;
  private final String operator;

  protected CompositeType(Seq<WeaveType> of, String operator) {
    this.of = List.copyOf(JavaConverters.seqAsJavaList(of));
    this.operator = operator;
  }

  public Seq<WeaveType> of() {
    return JavaConverters.asScalaBuffer(of);
  }

  public List<WeaveType> members() {
    return of;
  }

  protected DWType[] memberArray() {
    return of.toArray(DWType[]::new);
  }

  @Override
  protected String typeText() {
    return of.stream().map(TypeWriter::member).collect(Collectors.joining(" " + operator + " "));
  }
}
