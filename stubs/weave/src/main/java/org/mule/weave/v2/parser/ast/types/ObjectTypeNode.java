/*
 * Stand-in for the DataWeave parser: AST node for an object type, open or closed, unordered or ordered.
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;

import scala.Option;
import scala.collection.Seq;

public class ObjectTypeNode extends BaseAstNode implements WeaveTypeNodeWithSchema, AnnotationCapableNode {

  private final Seq<WeaveTypeNode> properties;
  private final Option<SchemaNode> asSchema;
  private final Option<SchemaNode> asTypeSchema;
  private final boolean close;
  private final boolean ordered;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public ObjectTypeNode(Seq<? extends WeaveTypeNode> properties, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema, boolean close, boolean ordered, Seq<? extends AnnotationNode> codeAnnotations) {
    this.properties = (Seq<WeaveTypeNode>) properties;
    this.asSchema = asSchema;
    this.asTypeSchema = asTypeSchema;
    this.close = close;
    this.ordered = ordered;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static ObjectTypeNode apply(Seq<? extends WeaveTypeNode> properties, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema, boolean close, boolean ordered, Seq<? extends AnnotationNode> codeAnnotations) {
    return new ObjectTypeNode(properties, asSchema, asTypeSchema, close, ordered, codeAnnotations);
  }

  public Seq<WeaveTypeNode> properties() {
    return properties;
  }

  public Option<SchemaNode> asSchema() {
    return asSchema;
  }

  public Option<SchemaNode> asTypeSchema() {
    return asTypeSchema;
  }

  public boolean close() {
    return close;
  }

  public boolean ordered() {
    return ordered;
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
    return new Object[] {properties, asSchema, asTypeSchema, close, ordered, codeAnnotations};
  }
}
