/*
 * Stand-in for the DataWeave parser: a reference to a named type, with type arguments (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.types;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class TypeReferenceNode extends BaseAstNode implements WeaveTypeNodeWithSchema, AnnotationCapableNode {

  private final NameIdentifier variable;
  private final Option<Seq<WeaveTypeNode>> typeArguments;
  private final Option<WeaveTypeNode> asTypeSchema;
  private final Option<SchemaNode> asSchema;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public TypeReferenceNode(NameIdentifier variable, Option<? extends Seq<WeaveTypeNode>> typeArguments, Option<? extends WeaveTypeNode> asTypeSchema, Option<? extends SchemaNode> asSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    this.variable = variable;
    this.typeArguments = (Option<Seq<WeaveTypeNode>>) typeArguments;
    this.asTypeSchema = (Option<WeaveTypeNode>) asTypeSchema;
    this.asSchema = (Option<SchemaNode>) asSchema;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static TypeReferenceNode apply(NameIdentifier variable, Option<? extends Seq<WeaveTypeNode>> typeArguments, Option<? extends WeaveTypeNode> asTypeSchema, Option<? extends SchemaNode> asSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    return new TypeReferenceNode(variable, typeArguments, asTypeSchema, asSchema, codeAnnotations);
  }

  public NameIdentifier variable() {
    return variable;
  }

  public Option<Seq<WeaveTypeNode>> typeArguments() {
    return typeArguments;
  }

  public Option<WeaveTypeNode> asTypeSchema() {
    return asTypeSchema;
  }

  public Option<SchemaNode> asSchema() {
    return asSchema;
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
    children.add(variable);
    if (typeArguments.isDefined()) {
      children.addAll(JavaConverters.seqAsJavaList(typeArguments.get()));
    }
    if (asTypeSchema.isDefined()) {
      children.add(asTypeSchema.get());
    }
    if (asSchema.isDefined()) {
      children.add(asSchema.get());
    }
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected TypeReferenceNode copy() {
    return new TypeReferenceNode(variable, typeArguments, asTypeSchema, asSchema, codeAnnotations);
  }
}
