/*
 * Stand-in for the DataWeave parser: AST node for a number literal.
 */
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.LiteralExpressionValueAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.Seq;

public class NumberNode extends BaseAstNode implements LiteralExpressionValueAstNode, AnnotationCapableNode {

  private final String literalValue;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public NumberNode(String literalValue, Seq<? extends AnnotationNode> codeAnnotations) {
    this.literalValue = literalValue;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static NumberNode apply(String literalValue, Seq<? extends AnnotationNode> codeAnnotations) {
    return new NumberNode(literalValue, codeAnnotations);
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
