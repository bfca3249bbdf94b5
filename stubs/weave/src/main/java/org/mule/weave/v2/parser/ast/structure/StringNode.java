/*
 * Stand-in for the DataWeave parser: AST node for a string; written bare where a name may stand, quoted elsewhere.
 */
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.LiteralExpressionValueAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.Seq;

public class StringNode extends BaseAstNode implements ExpressionAstNode, LiteralExpressionValueAstNode, AnnotationCapableNode {

  private final String value;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public StringNode(String value, Seq<? extends AnnotationNode> codeAnnotations) {
    this.value = value;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static StringNode apply(String value, Seq<? extends AnnotationNode> codeAnnotations) {
    return new StringNode(value, codeAnnotations);
  }

  public String value() {
    return value;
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
    return new Object[] {value, codeAnnotations};
  }
}
