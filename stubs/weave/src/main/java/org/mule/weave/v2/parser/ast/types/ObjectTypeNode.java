/*
 * Stand-in for the DataWeave parser: an object type (a plain AST node).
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

public class ObjectTypeNode extends BaseAstNode implements WeaveTypeNodeWithSchema, AnnotationCapableNode {

  private final Seq<WeaveTypeNode> properties;
  private final Option<SchemaNode> asSchema;
  private final Option<WeaveTypeNode> asTypeSchema;
  private final boolean close;
  private final boolean ordered;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public ObjectTypeNode(Seq<? extends WeaveTypeNode> properties, Option<? extends SchemaNode> asSchema, Option<? extends WeaveTypeNode> asTypeSchema, boolean close, boolean ordered, Seq<? extends AnnotationNode> codeAnnotations) {
    this.properties = (Seq<WeaveTypeNode>) properties;
    this.asSchema = (Option<SchemaNode>) asSchema;
    this.asTypeSchema = (Option<WeaveTypeNode>) asTypeSchema;
    this.close = close;
    this.ordered = ordered;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static ObjectTypeNode apply(Seq<? extends WeaveTypeNode> properties, Option<? extends SchemaNode> asSchema, Option<? extends WeaveTypeNode> asTypeSchema, boolean close, boolean ordered, Seq<? extends AnnotationNode> codeAnnotations) {
    return new ObjectTypeNode(properties, asSchema, asTypeSchema, close, ordered, codeAnnotations);
  }

  public Seq<WeaveTypeNode> properties() {
    return properties;
  }

  public Option<SchemaNode> asSchema() {
    return asSchema;
  }

  public Option<WeaveTypeNode> asTypeSchema() {
    return asTypeSchema;
  }

  public boolean close() {
    return close;
  }

  public boolean ordered() {
    return ordered;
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
    children.addAll(JavaConverters.seqAsJavaList(properties));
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
  protected ObjectTypeNode copy() {
    return new ObjectTypeNode(properties, asSchema, asTypeSchema, close, ordered, codeAnnotations);
  }
}
