/*
 * Stand-in for the DataWeave parser: AST node for the name of an object type key; without a value it stands for any name.
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;
import org.mule.weave.v2.parser.ast.structure.schema.SchemaNode;

import scala.Option;
import scala.collection.Seq;

public class NameTypeNode extends BaseAstNode implements WeaveTypeNode, AnnotationCapableNode {

  private final Option<String> value;
  private final Option<AstNode> ns;
  private final Option<SchemaNode> asSchema;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public NameTypeNode(Option<String> value, Option<AstNode> ns, Option<SchemaNode> asSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    this.value = value;
    this.ns = ns;
    this.asSchema = asSchema;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static NameTypeNode apply(Option<String> value, Option<AstNode> ns, Option<SchemaNode> asSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    return new NameTypeNode(value, ns, asSchema, codeAnnotations);
  }

  public Option<String> value() {
    return value;
  }

  public Option<AstNode> ns() {
    return ns;
  }

  public Option<SchemaNode> asSchema() {
    return asSchema;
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
    return new Object[] {value, ns, asSchema, codeAnnotations};
  }
}
