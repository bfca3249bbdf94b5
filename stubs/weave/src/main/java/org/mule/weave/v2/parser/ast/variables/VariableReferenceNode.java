/*
 * Stand-in for the DataWeave parser: a reference to a variable or function (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.variables;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class VariableReferenceNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final NameIdentifier variable;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public VariableReferenceNode(NameIdentifier variable, Seq<? extends AnnotationNode> codeAnnotations) {
    this.variable = variable;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static VariableReferenceNode apply(NameIdentifier variable, Seq<? extends AnnotationNode> codeAnnotations) {
    return new VariableReferenceNode(variable, codeAnnotations);
  }

  public NameIdentifier variable() {
    return variable;
  }

  public Seq<AnnotationNode> codeAnnotations() {
    return codeAnnotations;
  }

  @Override
  public void setAnnotations(Seq<AnnotationNode> codeAnnotations) {
    this.codeAnnotations = codeAnnotations;
  }

  public static VariableReferenceNode apply(String name) {
    return apply(NameIdentifier.fromFQN(name));
  }

  public static VariableReferenceNode apply(NameIdentifier variable) {
    return new VariableReferenceNode(variable, JavaConverters.asScalaBuffer(new ArrayList<AnnotationNode>()));
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(variable);
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected VariableReferenceNode copy() {
    return new VariableReferenceNode(variable, codeAnnotations);
  }
}
