/*
 * Stand-in for the DataWeave parser: AST node for the null literal.
 */
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.LiteralExpressionValueAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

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
    return new Object[] {codeAnnotations};
  }
}
