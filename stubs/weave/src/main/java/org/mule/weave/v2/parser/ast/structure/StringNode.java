/*
 * Stand-in for the DataWeave parser: a string written as it is (a name, or a part of an interpolation) (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.LiteralExpressionValueAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class StringNode extends BaseAstNode implements LiteralExpressionValueAstNode, AnnotationCapableNode {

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

  public Seq<AnnotationNode> codeAnnotations() {
    return codeAnnotations;
  }

  @Override
  public void setAnnotations(Seq<AnnotationNode> codeAnnotations) {
    this.codeAnnotations = codeAnnotations;
  }

  public static StringNode apply(String value) {
    return new StringNode(value, JavaConverters.asScalaBuffer(new ArrayList<AnnotationNode>()));
  }

  @Override
  public String literalValue() {
    return value;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected StringNode copy() {
    return new StringNode(value, codeAnnotations);
  }
}
