/*
 * Stand-in for the DataWeave parser: AST node for a literal type such as "a" or 200.
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;

import scala.Option;
import scala.collection.Seq;

public class LiteralTypeNode extends BaseAstNode implements WeaveTypeNodeWithSchema, AnnotationCapableNode {

  private final AstNode value;
  private final Option<SchemaNode> asSchema;
  private final Option<SchemaNode> asTypeSchema;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public LiteralTypeNode(AstNode value, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    this.value = value;
    this.asSchema = asSchema;
    this.asTypeSchema = asTypeSchema;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static LiteralTypeNode apply(AstNode value, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    return new LiteralTypeNode(value, asSchema, asTypeSchema, codeAnnotations);
  }

  public AstNode value() {
    return value;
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
    return new Object[] {value, asSchema, asTypeSchema, codeAnnotations};
  }
}
