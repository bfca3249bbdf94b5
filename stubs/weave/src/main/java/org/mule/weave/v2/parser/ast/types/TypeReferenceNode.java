/*
 * Stand-in for the DataWeave parser: AST node for a named type, with optional type arguments, schema and metadata.
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;
import scala.collection.Seq;

public class TypeReferenceNode extends BaseAstNode implements WeaveTypeNodeWithSchema, AnnotationCapableNode {

  private final NameIdentifier variable;
  private final Option<Seq<WeaveTypeNode>> typeArguments;
  private final Option<SchemaNode> asSchema;
  private final Option<SchemaNode> asTypeSchema;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public TypeReferenceNode(NameIdentifier variable, Option<Seq<WeaveTypeNode>> typeArguments, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    this.variable = variable;
    this.typeArguments = typeArguments;
    this.asSchema = asSchema;
    this.asTypeSchema = asTypeSchema;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static TypeReferenceNode apply(NameIdentifier variable, Option<Seq<WeaveTypeNode>> typeArguments, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    return new TypeReferenceNode(variable, typeArguments, asSchema, asTypeSchema, codeAnnotations);
  }

  public NameIdentifier variable() {
    return variable;
  }

  public Option<Seq<WeaveTypeNode>> typeArguments() {
    return typeArguments;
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
    return new Object[] {variable, typeArguments, asSchema, asTypeSchema, codeAnnotations};
  }
}
