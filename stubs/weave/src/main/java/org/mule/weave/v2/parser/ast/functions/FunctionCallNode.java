/*
 * Stand-in for the DataWeave parser: a function call (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.functions;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.types.TypeParametersApplicationListNode;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class FunctionCallNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final AstNode function;
  private final FunctionCallParametersNode args;
  private final Option<TypeParametersApplicationListNode> typeParameters;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public FunctionCallNode(AstNode function, FunctionCallParametersNode args, Option<? extends TypeParametersApplicationListNode> typeParameters, Seq<? extends AnnotationNode> codeAnnotations) {
    this.function = function;
    this.args = args;
    this.typeParameters = (Option<TypeParametersApplicationListNode>) typeParameters;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static FunctionCallNode apply(AstNode function, FunctionCallParametersNode args, Option<? extends TypeParametersApplicationListNode> typeParameters, Seq<? extends AnnotationNode> codeAnnotations) {
    return new FunctionCallNode(function, args, typeParameters, codeAnnotations);
  }

  public AstNode function() {
    return function;
  }

  public FunctionCallParametersNode args() {
    return args;
  }

  public Option<TypeParametersApplicationListNode> typeParameters() {
    return typeParameters;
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
    children.add(function);
    children.add(args);
    if (typeParameters.isDefined()) {
      children.add(typeParameters.get());
    }
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected FunctionCallNode copy() {
    return new FunctionCallNode(function, args, typeParameters, codeAnnotations);
  }
}
