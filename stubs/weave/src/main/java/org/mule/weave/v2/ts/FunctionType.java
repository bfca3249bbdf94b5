/*
 * Stand-in for the DataWeave type system: a function type.
 */
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class FunctionType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.FunctionType {

  private final List<FunctionTypeParameter> params;
  private final WeaveType returnType;

  public FunctionType(Seq<FunctionTypeParameter> params, WeaveType returnType) {
    this.params = List.copyOf(JavaConverters.seqAsJavaList(params));
    this.returnType = returnType;
  }

  public Seq<FunctionTypeParameter> params() {
    return JavaConverters.asScalaBuffer(params);
  }

  public WeaveType returnType() {
    return returnType;
  }

  @Override
  public FunctionTypeParameter[] getParameters() {
    return params.toArray(FunctionTypeParameter[]::new);
  }

  @Override
  public WeaveType getReturnType() {
    return returnType;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitFunctionType(this);
  }

  @Override
  protected WeaveType copy() {
    return new FunctionType(params(), returnType);
  }

  @Override
  protected String typeText() {
    return "(" + params.stream().map(FunctionTypeParameter::toString).collect(Collectors.joining(", ")) + ") -> "
        + TypeWriter.member(returnType);
  }
}
