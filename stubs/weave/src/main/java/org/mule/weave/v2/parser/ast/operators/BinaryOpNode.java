/*
 * Stand-in for the DataWeave parser: AST node for a binary operator expression (selectors, as, is, ==, ...).
 */
package org.mule.weave.v2.parser.ast.operators;

import org.mule.weave.v2.grammar.BinaryOpIdentifier;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.Seq;

public class BinaryOpNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final BinaryOpIdentifier opId;
  private final AstNode lhs;
  private final AstNode rhs;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public BinaryOpNode(BinaryOpIdentifier opId, AstNode lhs, AstNode rhs, Seq<? extends AnnotationNode> codeAnnotations) {
    this.opId = opId;
    this.lhs = lhs;
    this.rhs = rhs;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static BinaryOpNode apply(BinaryOpIdentifier opId, AstNode lhs, AstNode rhs, Seq<? extends AnnotationNode> codeAnnotations) {
    return new BinaryOpNode(opId, lhs, rhs, codeAnnotations);
  }

  public BinaryOpIdentifier opId() {
    return opId;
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
    return new Object[] {opId, lhs, rhs, codeAnnotations};
  }
}
