/*
 * Stand-in for the DataWeave parser: the name of a key type; empty for any name (a plain AST node).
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

public class NameTypeNode extends BaseAstNode implements WeaveTypeNode, AnnotationCapableNode {

  private final Option<String> value;
  private final Option<AstNode> ns;
  private final Option<SchemaNode> asSchema;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public NameTypeNode(Option<? extends String> value, Option<? extends AstNode> ns, Option<? extends SchemaNode> asSchema, Seq<? extends AnnotationNode> codeAnnotations) {
    this.value = (Option<String>) value;
    this.ns = (Option<AstNode>) ns;
    this.asSchema = (Option<SchemaNode>) asSchema;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static NameTypeNode apply(Option<? extends String> value, Option<? extends AstNode> ns, Option<? extends SchemaNode> asSchema, Seq<? extends AnnotationNode> codeAnnotations) {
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
    if (ns.isDefined()) {
      children.add(ns.get());
    }
    if (asSchema.isDefined()) {
      children.add(asSchema.get());
    }
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected NameTypeNode copy() {
    return new NameTypeNode(value, ns, asSchema, codeAnnotations);
  }
}
