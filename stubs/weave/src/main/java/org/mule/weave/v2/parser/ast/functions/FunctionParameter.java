/*
 * Stand-in for the DataWeave parser: AST node for one parameter of a lambda, with optional default value and type.
 */
package org.mule.weave.v2.parser.ast.functions;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;
import scala.collection.Seq;

public class FunctionParameter extends BaseAstNode implements AstNode, AnnotationCapableNode {

  private final NameIdentifier variable;
  private final Option<AstNode> defaultValue;
  private final Option<WeaveTypeNode> wtype;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public FunctionParameter(NameIdentifier variable, Option<AstNode> defaultValue, Option<WeaveTypeNode> wtype, Seq<? extends AnnotationNode> codeAnnotations) {
    this.variable = variable;
    this.defaultValue = defaultValue;
    this.wtype = wtype;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static FunctionParameter apply(NameIdentifier variable, Option<AstNode> defaultValue, Option<WeaveTypeNode> wtype, Seq<? extends AnnotationNode> codeAnnotations) {
    return new FunctionParameter(variable, defaultValue, wtype, codeAnnotations);
  }

  public NameIdentifier variable() {
    return variable;
  }

  public Option<AstNode> defaultValue() {
    return defaultValue;
  }

  public Option<WeaveTypeNode> wtype() {
    return wtype;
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
    return new Object[] {variable, defaultValue, wtype, codeAnnotations};
  }
}
