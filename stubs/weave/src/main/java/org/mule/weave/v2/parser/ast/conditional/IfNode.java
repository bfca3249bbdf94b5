/*
 * Stand-in for the DataWeave parser: AST node for the expression if (condition) ifExpr else elseExpr.
 */
package org.mule.weave.v2.parser.ast.conditional;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.Seq;

public class IfNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final AstNode ifExpr;
  private final AstNode condition;
  private final AstNode elseExpr;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public IfNode(AstNode ifExpr, AstNode condition, AstNode elseExpr, Seq<? extends AnnotationNode> codeAnnotations) {
    this.ifExpr = ifExpr;
    this.condition = condition;
    this.elseExpr = elseExpr;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static IfNode apply(AstNode ifExpr, AstNode condition, AstNode elseExpr, Seq<? extends AnnotationNode> codeAnnotations) {
    return new IfNode(ifExpr, condition, elseExpr, codeAnnotations);
  }

  public AstNode ifExpr() {
    return ifExpr;
  }

  public AstNode condition() {
    return condition;
  }

  public AstNode elseExpr() {
    return elseExpr;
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
    return new Object[] {ifExpr, condition, elseExpr, codeAnnotations};
  }
}
