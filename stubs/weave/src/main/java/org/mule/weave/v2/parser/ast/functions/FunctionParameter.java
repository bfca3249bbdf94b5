/*
 * Stand-in for the DataWeave parser: a parameter of a lambda (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.functions;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class FunctionParameter extends BaseAstNode implements AnnotationCapableNode {

  private final NameIdentifier variable;
  private final Option<AstNode> defaultValue;
  private final Option<WeaveTypeNode> wtype;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public FunctionParameter(NameIdentifier variable, Option<? extends AstNode> defaultValue, Option<? extends WeaveTypeNode> wtype, Seq<? extends AnnotationNode> codeAnnotations) {
    this.variable = variable;
    this.defaultValue = (Option<AstNode>) defaultValue;
    this.wtype = (Option<WeaveTypeNode>) wtype;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static FunctionParameter apply(NameIdentifier variable, Option<? extends AstNode> defaultValue, Option<? extends WeaveTypeNode> wtype, Seq<? extends AnnotationNode> codeAnnotations) {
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
    children.add(variable);
    if (defaultValue.isDefined()) {
      children.add(defaultValue.get());
    }
    if (wtype.isDefined()) {
      children.add(wtype.get());
    }
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected FunctionParameter copy() {
    return new FunctionParameter(variable, defaultValue, wtype, codeAnnotations);
  }
}
