/*
 * Stand-in for the DataWeave parser: AST node for the key of an object field.
 */
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.Option;
import scala.collection.Seq;

public class KeyNode extends BaseAstNode implements AstNode, AnnotationCapableNode {

  private final AstNode keyName;
  private final Option<AstNode> ns;
  private final Option<AstNode> attr;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public KeyNode(AstNode keyName, Option<AstNode> ns, Option<AstNode> attr, Seq<? extends AnnotationNode> codeAnnotations) {
    this.keyName = keyName;
    this.ns = ns;
    this.attr = attr;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static KeyNode apply(AstNode keyName, Option<AstNode> ns, Option<AstNode> attr, Seq<? extends AnnotationNode> codeAnnotations) {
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
    return new Object[] {keyName, ns, attr, codeAnnotations};
  }
}
