/*
 * Stand-in for the DataWeave parser: AST node for a do block: its header and its body.
 */
package org.mule.weave.v2.parser.ast.functions;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.header.HeaderNode;

import scala.collection.Seq;

public class DoBlockNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final HeaderNode header;
  private final AstNode body;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public DoBlockNode(HeaderNode header, AstNode body, Seq<? extends AnnotationNode> codeAnnotations) {
    this.header = header;
    this.body = body;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static DoBlockNode apply(HeaderNode header, AstNode body, Seq<? extends AnnotationNode> codeAnnotations) {
    return new DoBlockNode(header, body, codeAnnotations);
  }

  public HeaderNode header() {
    return header;
  }

  public AstNode body() {
    return body;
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
    return new Object[] {header, body, codeAnnotations};
  }
}
