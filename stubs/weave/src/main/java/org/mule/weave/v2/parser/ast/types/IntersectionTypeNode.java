/*
 * Stand-in for the DataWeave parser: an intersection type (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.types;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class IntersectionTypeNode extends BaseAstNode implements WeaveTypeNodeWithSchema, AnnotationCapableNode {

  private final Seq<WeaveTypeNode> of;
  private final Option<SchemaNode> asSchema;
  private final Option<WeaveTypeNode> asTypeSchema;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public IntersectionTypeNode(Seq<? extends WeaveTypeNode> of, Option<? extends SchemaNode> asSchema, Option<? extends WeaveTypeNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    this.of = (Seq<WeaveTypeNode>) of;
    this.asSchema = (Option<SchemaNode>) asSchema;
    this.asTypeSchema = (Option<WeaveTypeNode>) asTypeSchema;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static IntersectionTypeNode apply(Seq<? extends WeaveTypeNode> of, Option<? extends SchemaNode> asSchema, Option<? extends WeaveTypeNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    return new IntersectionTypeNode(of, asSchema, asTypeSchema, codeAnnotations);
  }

  public Seq<WeaveTypeNode> of() {
    return of;
  }

  public Option<SchemaNode> asSchema() {
    return asSchema;
  }

  public Option<WeaveTypeNode> asTypeSchema() {
    return asTypeSchema;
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
    children.addAll(JavaConverters.seqAsJavaList(of));
    if (asSchema.isDefined()) {
      children.add(asSchema.get());
    }
    if (asTypeSchema.isDefined()) {
      children.add(asTypeSchema.get());
    }
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected IntersectionTypeNode copy() {
    return new IntersectionTypeNode(of, asSchema, asTypeSchema, codeAnnotations);
  }
}
