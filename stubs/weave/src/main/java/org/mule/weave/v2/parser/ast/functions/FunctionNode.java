/*
 * Stand-in for the DataWeave parser: a lambda (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.functions;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class FunctionNode extends BaseAstNode implements ExpressionAstNode {

  private final FunctionParameters params;
  private final AstNode body;
  private final Option<WeaveTypeNode> returnType;
  private final Option<AstNode> typeParameterList;

  @SuppressWarnings("unchecked")
  public FunctionNode(FunctionParameters params, AstNode body, Option<? extends WeaveTypeNode> returnType, Option<? extends AstNode> typeParameterList) {
    this.params = params;
    this.body = body;
    this.returnType = (Option<WeaveTypeNode>) returnType;
    this.typeParameterList = (Option<AstNode>) typeParameterList;
  }

  public static FunctionNode apply(FunctionParameters params, AstNode body, Option<? extends WeaveTypeNode> returnType, Option<? extends AstNode> typeParameterList) {
    return new FunctionNode(params, body, returnType, typeParameterList);
  }

  public FunctionParameters params() {
    return params;
  }

  public AstNode body() {
    return body;
  }

  public Option<WeaveTypeNode> returnType() {
    return returnType;
  }

  public Option<AstNode> typeParameterList() {
    return typeParameterList;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(params);
    children.add(body);
    if (returnType.isDefined()) {
      children.add(returnType.get());
    }
    if (typeParameterList.isDefined()) {
      children.add(typeParameterList.get());
    }
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected FunctionNode copy() {
    return new FunctionNode(params, body, returnType, typeParameterList);
  }
}
