/*
 * Stand-in for the DataWeave parser: AST node for the key of an object type field.
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;

import scala.Option;
import scala.collection.Seq;

public class KeyTypeNode extends BaseAstNode implements WeaveTypeNode, AnnotationCapableNode {

  private final NameTypeNode name;
  private final Seq<AstNode> attrs;
  private Seq<AnnotationNode> codeAnnotations;
  private final Option<SchemaNode> asSchema;
  private final Option<SchemaNode> asTypeSchema;

  @SuppressWarnings("unchecked")
  public KeyTypeNode(NameTypeNode name, Seq<? extends AstNode> attrs, Seq<? extends AnnotationNode> codeAnnotations, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema) {
    this.name = name;
    this.attrs = (Seq<AstNode>) attrs;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
    this.asSchema = asSchema;
    this.asTypeSchema = asTypeSchema;
  }

  public static KeyTypeNode apply(NameTypeNode name, Seq<? extends AstNode> attrs, Seq<? extends AnnotationNode> codeAnnotations, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema) {
    return new KeyTypeNode(name, attrs, codeAnnotations, asSchema, asTypeSchema);
  }

  public NameTypeNode name() {
    return name;
  }

  public Seq<AstNode> attrs() {
    return attrs;
  }

  @Override
  public Seq<AnnotationNode> codeAnnotations() {
    return codeAnnotations;
  }

  public Option<SchemaNode> asSchema() {
    return asSchema;
  }

  public Option<SchemaNode> asTypeSchema() {
    return asTypeSchema;
  }

  @Override
  public void setAnnotations(Seq<AnnotationNode> codeAnnotations) {
    this.codeAnnotations = codeAnnotations;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {name, attrs, codeAnnotations, asSchema, asTypeSchema};
  }
}
