/*
 * Stand-in for the DataWeave parser: null (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.LiteralExpressionValueAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class NullNode extends BaseAstNode implements LiteralExpressionValueAstNode, AnnotationCapableNode {

  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public NullNode(Seq<? extends AnnotationNode> codeAnnotations) {
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static NullNode apply(Seq<? extends AnnotationNode> codeAnnotations) {
    return new NullNode(codeAnnotations);
  }

  public Seq<AnnotationNode> codeAnnotations() {
    return codeAnnotations;
  }

  @Override
  public void setAnnotations(Seq<AnnotationNode> codeAnnotations) {
    this.codeAnnotations = codeAnnotations;
  }

  @Override
  public String literalValue() {
    return "null";
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected NullNode copy() {
    return new NullNode(codeAnnotations);
  }
}
