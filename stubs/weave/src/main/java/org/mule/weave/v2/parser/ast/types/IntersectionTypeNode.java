/*
 * Stand-in for the DataWeave parser: AST node for an intersection type: A & B.
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;

import scala.Option;
import scala.collection.Seq;

public class IntersectionTypeNode extends BaseAstNode implements WeaveTypeNodeWithSchema, AnnotationCapableNode {

  private final Seq<WeaveTypeNode> of;
  private final Option<SchemaNode> asSchema;
  private final Option<SchemaNode> asTypeSchema;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public IntersectionTypeNode(Seq<? extends WeaveTypeNode> of, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    this.of = (Seq<WeaveTypeNode>) of;
    this.asSchema = asSchema;
    this.asTypeSchema = asTypeSchema;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static IntersectionTypeNode apply(Seq<? extends WeaveTypeNode> of, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    return new IntersectionTypeNode(of, asSchema, asTypeSchema, codeAnnotations);
  }

  public Seq<WeaveTypeNode> of() {
    return of;
  }

  public Option<SchemaNode> asSchema() {
    return asSchema;
  }

  public Option<SchemaNode> asTypeSchema() {
    return asTypeSchema;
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
    return new Object[] {of, asSchema, asTypeSchema, codeAnnotations};
  }
}
