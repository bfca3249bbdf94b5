/*
 * Stand-in for the DataWeave parser: AST node for a selector chain that gives null when a step is missing.
 */
package org.mule.weave.v2.parser.ast.selectors;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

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

  @Override
  public Seq<AnnotationNode> codeAnnotations() {
    return codeAnnotations;
  }

  @Override
  public void setAnnotations(Seq<AnnotationNode> codeAnnotations) {
    this.codeAnnotations = codeAnnotations;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {selector, codeAnnotations};
  }
}
