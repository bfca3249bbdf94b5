/*
 * Stand-in for the DataWeave parser: the key of an object entry (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class KeyNode extends BaseAstNode implements AnnotationCapableNode {

  private final AstNode keyName;
  private final Option<AstNode> ns;
  private final Option<AstNode> attr;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public KeyNode(AstNode keyName, Option<? extends AstNode> ns, Option<? extends AstNode> attr, Seq<? extends AnnotationNode> codeAnnotations) {
    this.keyName = keyName;
    this.ns = (Option<AstNode>) ns;
    this.attr = (Option<AstNode>) attr;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static KeyNode apply(AstNode keyName, Option<? extends AstNode> ns, Option<? extends AstNode> attr, Seq<? extends AnnotationNode> codeAnnotations) {
    return new KeyNode(keyName, ns, attr, codeAnnotations);
  }

  public AstNode keyName() {
    return keyName;
  }

  public Option<AstNode> ns() {
    return ns;
  }

  public Option<AstNode> attr() {
    return attr;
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
    children.add(keyName);
    if (ns.isDefined()) {
      children.add(ns.get());
    }
    if (attr.isDefined()) {
      children.add(attr.get());
    }
    children.addAll(JavaConverters.seqAsJavaList(codeAnnotations));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected KeyNode copy() {
    return new KeyNode(keyName, ns, attr, codeAnnotations);
  }
}
