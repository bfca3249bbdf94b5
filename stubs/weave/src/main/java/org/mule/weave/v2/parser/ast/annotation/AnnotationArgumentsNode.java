/*
 * Stand-in for the DataWeave parser: the arguments of an annotation use (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.annotation;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class AnnotationArgumentsNode extends BaseAstNode {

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
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.addAll(JavaConverters.seqAsJavaList(args));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected AnnotationArgumentsNode copy() {
    return new AnnotationArgumentsNode(args);
  }
}
