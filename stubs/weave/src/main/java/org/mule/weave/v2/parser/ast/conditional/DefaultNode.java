/*
 * Stand-in for the DataWeave parser: AST node for the expression lhs default rhs.
 */
package org.mule.weave.v2.parser.ast.conditional;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.Seq;

public class DefaultNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final AstNode lhs;
  private final AstNode rhs;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public DefaultNode(AstNode lhs, AstNode rhs, Seq<? extends AnnotationNode> codeAnnotations) {
    this.lhs = lhs;
    this.rhs = rhs;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static DefaultNode apply(AstNode lhs, AstNode rhs, Seq<? extends AnnotationNode> codeAnnotations) {
    return new DefaultNode(lhs, rhs, codeAnnotations);
  }

  public AstNode lhs() {
    return lhs;
  }

  public AstNode rhs() {
    return rhs;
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
    return new Object[] {lhs, rhs, codeAnnotations};
  }
}
