/*
 * Stand-in for the DataWeave parser: AST node for an array expression.
 */
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.Seq;

public class ArrayNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final Seq<AstNode> elements;
  private Seq<AnnotationNode> codeAnnotations;

  public ArrayNode(Seq<AstNode> elements, Seq<AnnotationNode> codeAnnotations) {
    this.elements = elements;
    this.codeAnnotations = codeAnnotations;
  }

  public static ArrayNode apply(Seq<AstNode> elements, Seq<AnnotationNode> codeAnnotations) {
    return new ArrayNode(elements, codeAnnotations);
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
