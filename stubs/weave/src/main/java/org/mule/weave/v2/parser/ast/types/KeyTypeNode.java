/*
 * Stand-in for the DataWeave parser: the key of a property type (a plain AST node).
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

public class KeyTypeNode extends BaseAstNode implements WeaveTypeNodeWithSchema, AnnotationCapableNode {

  private final WeaveTypeNode name;
  private final Seq<WeaveTypeNode> attrs;
  private Seq<AnnotationNode> codeAnnotations;
  private final Option<SchemaNode> asSchema;
  private final Option<WeaveTypeNode> asTypeSchema;

  @SuppressWarnings("unchecked")
  public KeyTypeNode(WeaveTypeNode name, Seq<? extends WeaveTypeNode> attrs, Seq<? extends AnnotationNode> codeAnnotations, Option<? extends SchemaNode> asSchema, Option<? extends WeaveTypeNode> asTypeSchema) {
    this.name = name;
    this.attrs = (Seq<WeaveTypeNode>) attrs;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
    this.asSchema = (Option<SchemaNode>) asSchema;
    this.asTypeSchema = (Option<WeaveTypeNode>) asTypeSchema;
  }

  public static KeyTypeNode apply(WeaveTypeNode name, Seq<? extends WeaveTypeNode> attrs, Seq<? extends AnnotationNode> codeAnnotations, Option<? extends SchemaNode> asSchema, Option<? extends WeaveTypeNode> asTypeSchema) {
    return new KeyTypeNode(name, attrs, codeAnnotations, asSchema, asTypeSchema);
  }

  public WeaveTypeNode name() {
    return name;
  }

  public Seq<WeaveTypeNode> attrs() {
    return attrs;
  }

  public Seq<AnnotationNode> codeAnnotations() {
    return codeAnnotations;
  }

  public Option<SchemaNode> asSchema() {
    return asSchema;
  }

  public Option<WeaveTypeNode> asTypeSchema() {
    return asTypeSchema;
  }

  @Override
  public void setAnnotations(Seq<AnnotationNode> codeAnnotations) {
    this.codeAnnotations = codeAnnotations;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(name);
    children.addAll(JavaConverters.seqAsJavaList(attrs));
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    if (asSchema.isDefined()) {
      children.add(asSchema.get());
    }
    if (asTypeSchema.isDefined()) {
      children.add(asTypeSchema.get());
    }
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected KeyTypeNode copy() {
    return new KeyTypeNode(name, attrs, codeAnnotations, asSchema, asTypeSchema);
  }
}
