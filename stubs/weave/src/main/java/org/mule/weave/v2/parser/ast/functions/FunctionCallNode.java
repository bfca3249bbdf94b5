/*
 * Stand-in for the DataWeave parser: a function call.
 */
package org.mule.weave.v2.parser.ast.functions;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class FunctionCallNode extends BaseAstNode {

  private final AstNode function;
  private final Seq<AstNode> args;

  public FunctionCallNode(AstNode function, Seq<AstNode> args) {
    this.function = function;
    this.args = args;
  }

  public AstNode function() {
    return function;
  }

  public Seq<AstNode> args() {
    return args;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(function);
    children.addAll(JavaConverters.seqAsJavaList(args));
    return JavaConverters.asScalaBuffer(children);
  }
}
