/*
 * Stand-in for the DataWeave parser: AST node for a boolean literal.
 */
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.LiteralExpressionValueAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.Seq;

public class BooleanNode extends BaseAstNode implements LiteralExpressionValueAstNode, AnnotationCapableNode {

  private final String literalValue;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public BooleanNode(String literalValue, Seq<? extends AnnotationNode> codeAnnotations) {
    this.literalValue = literalValue;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static BooleanNode apply(String literalValue, Seq<? extends AnnotationNode> codeAnnotations) {
    return new BooleanNode(literalValue, codeAnnotations);
  }

  public String literalValue() {
    return literalValue;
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
    return new Object[] {literalValue, codeAnnotations};
  }
}
