/*
 * Stand-in for the DataWeave parser: the parameters of a lambda (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.functions;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class FunctionParameters extends BaseAstNode {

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
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.addAll(JavaConverters.seqAsJavaList(paramList));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected FunctionParameters copy() {
    return new FunctionParameters(paramList);
  }
}
