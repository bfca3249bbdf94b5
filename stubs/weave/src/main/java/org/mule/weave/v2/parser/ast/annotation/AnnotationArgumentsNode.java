/*
 * Stand-in for the DataWeave parser: AST node for the arguments of an annotation use.
 */
package org.mule.weave.v2.parser.ast.annotation;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

import scala.collection.Seq;

public class AnnotationArgumentsNode extends BaseAstNode implements AstNode {

  private final Seq<AnnotationArgumentNode> args;

  @SuppressWarnings("unchecked")
  public AnnotationArgumentsNode(Seq<? extends AnnotationArgumentNode> args) {
    this.args = (Seq<AnnotationArgumentNode>) args;
  }

  public static AnnotationArgumentsNode apply(Seq<? extends AnnotationArgumentNode> args) {
    return new AnnotationArgumentsNode(args);
  }

  public Seq<AnnotationArgumentNode> args() {
    return args;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {args};
  }
}
