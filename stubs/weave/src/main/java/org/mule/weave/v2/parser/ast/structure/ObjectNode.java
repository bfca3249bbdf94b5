/*
 * Stand-in for the DataWeave parser: AST node for an object expression.
 */
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.Seq;

public class ObjectNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final Seq<AstNode> elements;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public ObjectNode(Seq<? extends AstNode> elements, Seq<? extends AnnotationNode> codeAnnotations) {
    this.elements = (Seq<AstNode>) elements;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static ObjectNode apply(Seq<? extends AstNode> elements, Seq<? extends AnnotationNode> codeAnnotations) {
    return new ObjectNode(elements, codeAnnotations);
  }

  public Seq<AstNode> elements() {
    return elements;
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
    return new Object[] {elements, codeAnnotations};
  }
}
