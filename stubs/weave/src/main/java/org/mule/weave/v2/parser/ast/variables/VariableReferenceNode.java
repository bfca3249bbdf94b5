/*
 * Stand-in for the DataWeave parser: AST node for a reference to a variable or function by name.
 */
package org.mule.weave.v2.parser.ast.variables;

import java.util.List;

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

  /** A reference to the given (possibly qualified) name, with no annotations. */
  public static VariableReferenceNode apply(String name) {
    return new VariableReferenceNode(NameIdentifier.apply(name), JavaConverters.asScalaBuffer(List.<AnnotationNode>of()).toList());
  }

  public NameIdentifier variable() {
    return variable;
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
    return new Object[] {variable, codeAnnotations};
  }
}
