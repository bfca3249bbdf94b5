/*
 * Stand-in for the DataWeave parser: AST node for the arguments of a function call.
 */
package org.mule.weave.v2.parser.ast.functions;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

import scala.collection.Seq;

public class FunctionCallParametersNode extends BaseAstNode implements AstNode {

  private final Seq<AstNode> args;

  @SuppressWarnings("unchecked")
  public FunctionCallParametersNode(Seq<? extends AstNode> args) {
    this.args = (Seq<AstNode>) args;
  }

  public static FunctionCallParametersNode apply(Seq<? extends AstNode> args) {
    return new FunctionCallParametersNode(args);
  }

  public Seq<AstNode> args() {
    return args;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {args};
  }
}
