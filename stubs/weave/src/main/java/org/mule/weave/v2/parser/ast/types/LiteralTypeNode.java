/*
 * Stand-in for the DataWeave parser: a literal type (a plain AST node).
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

public class LiteralTypeNode extends BaseAstNode implements WeaveTypeNodeWithSchema, AnnotationCapableNode {

  private final AstNode value;
  private final Option<SchemaNode> asSchema;
  private final Option<WeaveTypeNode> asTypeSchema;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public LiteralTypeNode(AstNode value, Option<? extends SchemaNode> asSchema, Option<? extends WeaveTypeNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    this.value = value;
    this.asSchema = (Option<SchemaNode>) asSchema;
    this.asTypeSchema = (Option<WeaveTypeNode>) asTypeSchema;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static LiteralTypeNode apply(AstNode value, Option<? extends SchemaNode> asSchema, Option<? extends WeaveTypeNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    return new LiteralTypeNode(value, asSchema, asTypeSchema, codeAnnotations);
  }

  public AstNode value() {
    return value;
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
    children.add(value);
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
  protected LiteralTypeNode copy() {
    return new LiteralTypeNode(value, asSchema, asTypeSchema, codeAnnotations);
  }
}
