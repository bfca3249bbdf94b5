/*
 * Stand-in for the DataWeave parser: if (condition) ifExpr else elseExpr (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.conditional;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.JavaConverters;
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
    children.add(ifExpr);
    children.add(condition);
    children.add(elseExpr);
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected IfNode copy() {
    return new IfNode(ifExpr, condition, elseExpr, codeAnnotations);
  }
}
