/*
 * Stand-in for the DataWeave parser: AST node for the parameters of a lambda.
 */
package org.mule.weave.v2.parser.ast.functions;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

import scala.collection.Seq;

public class FunctionParameters extends BaseAstNode implements AstNode {

  private final Seq<FunctionParameter> paramList;

  @SuppressWarnings("unchecked")
  public FunctionParameters(Seq<? extends FunctionParameter> paramList) {
    this.paramList = (Seq<FunctionParameter>) paramList;
  }

  public static FunctionParameters apply(Seq<? extends FunctionParameter> paramList) {
    return new FunctionParameters(paramList);
  }

  public Seq<FunctionParameter> paramList() {
    return paramList;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {paramList};
  }
}
