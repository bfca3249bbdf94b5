/*
 * Stand-in for the DataWeave parser: AST node for the type of a field of another type: Base.field.
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.structure.NameNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;

import scala.Option;
import scala.collection.Seq;

public class TypeSelectorNode extends BaseAstNode implements WeaveTypeNodeWithSchema, AnnotationCapableNode {

  private final NameNode selector;
  private final WeaveTypeNode weaveTypeNode;
  private final Option<SchemaNode> asSchema;
  private final Option<SchemaNode> asTypeSchema;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public TypeSelectorNode(NameNode selector, WeaveTypeNode weaveTypeNode, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    this.selector = selector;
    this.weaveTypeNode = weaveTypeNode;
    this.asSchema = asSchema;
    this.asTypeSchema = asTypeSchema;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static TypeSelectorNode apply(NameNode selector, WeaveTypeNode weaveTypeNode, Option<SchemaNode> asSchema, Option<SchemaNode> asTypeSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    return new TypeSelectorNode(selector, weaveTypeNode, asSchema, asTypeSchema, codeAnnotations);
  }

  public NameNode selector() {
    return selector;
  }

  public WeaveTypeNode weaveTypeNode() {
    return weaveTypeNode;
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
    return new Object[] {selector, weaveTypeNode, asSchema, asTypeSchema, codeAnnotations};
  }
}
