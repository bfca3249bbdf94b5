/*
 * Stand-in for the DataWeave parser: AST node for a function call, in prefix or (when so annotated) infix form.
 */
package org.mule.weave.v2.parser.ast.functions;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.types.TypeParametersApplicationListNode;

import scala.Option;
import scala.collection.Seq;

public class FunctionCallNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final AstNode function;
  private final FunctionCallParametersNode args;
  private final Option<TypeParametersApplicationListNode> typeParameters;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public FunctionCallNode(AstNode function, FunctionCallParametersNode args, Option<TypeParametersApplicationListNode> typeParameters, Seq<? extends AnnotationNode> codeAnnotations) {
    this.function = function;
    this.args = args;
    this.typeParameters = typeParameters;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static FunctionCallNode apply(AstNode function, FunctionCallParametersNode args, Option<TypeParametersApplicationListNode> typeParameters, Seq<? extends AnnotationNode> codeAnnotations) {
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
    return new Object[] {function, args, typeParameters, codeAnnotations};
  }
}
