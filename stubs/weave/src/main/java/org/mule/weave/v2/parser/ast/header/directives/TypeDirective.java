/*
 * Stand-in for the DataWeave parser: AST node for a type directive.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;
import scala.collection.Seq;

public class TypeDirective extends BaseAstNode implements DirectiveNode, AnnotationCapableNode {

  private final NameIdentifier variable;
  private final Option<AstNode> typeParametersListNode;
  private final WeaveTypeNode typeExpression;
  private Seq<AnnotationNode> codeAnnotations;
  private final ScopeNode scope;

  @SuppressWarnings("unchecked")
  public TypeDirective(NameIdentifier variable, Option<AstNode> typeParametersListNode, WeaveTypeNode typeExpression, Seq<? extends AnnotationNode> codeAnnotations, ScopeNode scope) {
    this.variable = variable;
    this.typeParametersListNode = typeParametersListNode;
    this.typeExpression = typeExpression;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
    this.scope = scope;
  }

  public static TypeDirective apply(NameIdentifier variable, Option<AstNode> typeParametersListNode, WeaveTypeNode typeExpression, Seq<? extends AnnotationNode> codeAnnotations, ScopeNode scope) {
    return new TypeDirective(variable, typeParametersListNode, typeExpression, codeAnnotations, scope);
  }

  public NameIdentifier variable() {
    return variable;
  }

  public Option<AstNode> typeParametersListNode() {
    return typeParametersListNode;
  }

  public WeaveTypeNode typeExpression() {
    return typeExpression;
  }

  @Override
  public Seq<AnnotationNode> codeAnnotations() {
    return codeAnnotations;
  }

  public ScopeNode scope() {
    return scope;
  }

  @Override
  public void setAnnotations(Seq<AnnotationNode> codeAnnotations) {
    this.codeAnnotations = codeAnnotations;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {variable, typeParametersListNode, typeExpression, codeAnnotations, scope};
  }
}
