/*
 * Stand-in for the DataWeave parser: lhs default rhs (a plain AST node).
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

public class DefaultNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final AstNode lhs;
  private final AstNode rhs;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public DefaultNode(AstNode lhs, AstNode rhs, Seq<? extends AnnotationNode> codeAnnotations) {
    this.lhs = lhs;
    this.rhs = rhs;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static DefaultNode apply(AstNode lhs, AstNode rhs, Seq<? extends AnnotationNode> codeAnnotations) {
    return new DefaultNode(lhs, rhs, codeAnnotations);
  }

  public AstNode lhs() {
    return lhs;
  }

  public AstNode rhs() {
    return rhs;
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
    children.add(lhs);
    children.add(rhs);
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected DefaultNode copy() {
    return new DefaultNode(lhs, rhs, codeAnnotations);
  }
}
