/*
 * Stand-in for the DataWeave parser: AST node for a lambda: (params): returnType -> body.
 */
package org.mule.weave.v2.parser.ast.functions;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;

import scala.Option;

public class FunctionNode extends BaseAstNode implements ExpressionAstNode {

  private final FunctionParameters params;
  private final AstNode body;
  private final Option<WeaveTypeNode> returnType;
  private final Option<AstNode> typeParameterList;

  public FunctionNode(FunctionParameters params, AstNode body, Option<WeaveTypeNode> returnType, Option<AstNode> typeParameterList) {
    this.params = params;
    this.body = body;
    this.returnType = returnType;
    this.typeParameterList = typeParameterList;
  }

  public static FunctionNode apply(FunctionParameters params, AstNode body, Option<WeaveTypeNode> returnType, Option<AstNode> typeParameterList) {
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
  protected Object[] parts() {
    return new Object[] {params, body, returnType, typeParameterList};
  }
}
