/*
 * Stand-in for the DataWeave parser: a selector that fails on null: selector! (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.selectors;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class NullSafeNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final AstNode selector;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public NullSafeNode(AstNode selector, Seq<? extends AnnotationNode> codeAnnotations) {
    this.selector = selector;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static NullSafeNode apply(AstNode selector, Seq<? extends AnnotationNode> codeAnnotations) {
    return new NullSafeNode(selector, codeAnnotations);
  }

  public AstNode selector() {
    return selector;
  }

  public Seq<AnnotationNode> codeAnnotations() {
    return codeAnnotations;
  }

  @Override
  public void setAnnotations(Seq<AnnotationNode> codeAnnotations) {
    this.codeAnnotations = codeAnnotations;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(selector);
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected NullSafeNode copy() {
    return new NullSafeNode(selector, codeAnnotations);
  }
}
