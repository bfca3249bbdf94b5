/*
 * Stand-in for the DataWeave parser: the arguments of a function call (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.functions;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class FunctionCallParametersNode extends BaseAstNode {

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
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.addAll(JavaConverters.seqAsJavaList(args));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected FunctionCallParametersNode copy() {
    return new FunctionCallParametersNode(args);
  }
}
