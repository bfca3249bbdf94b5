/*
 * Stand-in for the DataWeave parser: AST node for a var directive.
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

public class VarDirective extends BaseAstNode implements DirectiveNode, AnnotationCapableNode {

  private final NameIdentifier variable;
  private final AstNode value;
  private final Option<WeaveTypeNode> wtype;
  private Seq<AnnotationNode> codeAnnotations;
  private final ScopeNode scope;

  @SuppressWarnings("unchecked")
  public VarDirective(NameIdentifier variable, AstNode value, Option<WeaveTypeNode> wtype, Seq<? extends AnnotationNode> codeAnnotations, ScopeNode scope) {
    this.variable = variable;
    this.value = value;
    this.wtype = wtype;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
    this.scope = scope;
  }

  public static VarDirective apply(NameIdentifier variable, AstNode value, Option<WeaveTypeNode> wtype, Seq<? extends AnnotationNode> codeAnnotations, ScopeNode scope) {
    return new VarDirective(variable, value, wtype, codeAnnotations, scope);
  }

  public NameIdentifier variable() {
    return variable;
  }

  public AstNode value() {
    return value;
  }

  public Option<WeaveTypeNode> wtype() {
    return wtype;
  }

  @Override
  public Seq<AnnotationNode> codeAnnotations() {
    return codeAnnotations;
  }

  /** The same as variable(). */
  public NameIdentifier nameIdentifier() {
    return variable;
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
    return new Object[] {variable, value, wtype, codeAnnotations, scope};
  }
}
