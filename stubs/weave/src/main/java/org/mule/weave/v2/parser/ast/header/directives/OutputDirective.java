/*
 * Stand-in for the DataWeave parser: AST node for an output directive: its mime type and writer options.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.Option;
import scala.collection.Seq;

public class OutputDirective extends BaseAstNode implements DirectiveNode, AnnotationCapableNode {

  private final Option<ContentType> mime;
  private final Option<Seq<DirectiveOption>> options;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public OutputDirective(Option<ContentType> mime, Option<Seq<DirectiveOption>> options, Seq<? extends AnnotationNode> codeAnnotations) {
    this.mime = mime;
    this.options = options;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static OutputDirective apply(Option<ContentType> mime, Option<Seq<DirectiveOption>> options, Seq<? extends AnnotationNode> codeAnnotations) {
    return new OutputDirective(mime, options, codeAnnotations);
  }

  public Option<ContentType> mime() {
    return mime;
  }

  public Option<Seq<DirectiveOption>> options() {
    return options;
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
    return new Object[] {mime, options, codeAnnotations};
  }
}
