/*
 * Stand-in for the DataWeave parser: a fun directive (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.header.directives;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class FunctionDirectiveNode extends BaseAstNode implements DirectiveNode, AnnotationCapableNode {

  private final NameIdentifier variable;
  private final AstNode literal;
  private Seq<AnnotationNode> codeAnnotations;
  private final ScopeNode scope;

  @SuppressWarnings("unchecked")
  public FunctionDirectiveNode(NameIdentifier variable, AstNode literal, Seq<? extends AnnotationNode> codeAnnotations, ScopeNode scope) {
    this.variable = variable;
    this.literal = literal;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
    this.scope = scope;
  }

  public static FunctionDirectiveNode apply(NameIdentifier variable, AstNode literal, Seq<? extends AnnotationNode> codeAnnotations, ScopeNode scope) {
    return new FunctionDirectiveNode(variable, literal, codeAnnotations, scope);
  }

  public NameIdentifier variable() {
    return variable;
  }

  public AstNode literal() {
    return literal;
  }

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
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(variable);
    children.add(literal);
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    children.add(scope);
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected FunctionDirectiveNode copy() {
    return new FunctionDirectiveNode(variable, literal, codeAnnotations, scope);
  }
}
