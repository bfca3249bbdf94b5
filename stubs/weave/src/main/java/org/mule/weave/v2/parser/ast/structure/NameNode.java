/*
 * Stand-in for the DataWeave parser: AST node for the name that a selector selects.
 */
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.Option;
import scala.collection.Seq;

public class NameNode extends BaseAstNode implements ExpressionAstNode, AnnotationCapableNode {

  private final AstNode keyName;
  private final Option<AstNode> ns;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public NameNode(AstNode keyName, Option<AstNode> ns, Seq<? extends AnnotationNode> codeAnnotations) {
    this.keyName = keyName;
    this.ns = ns;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static NameNode apply(AstNode keyName, Option<AstNode> ns, Seq<? extends AnnotationNode> codeAnnotations) {
    return new NameNode(keyName, ns, codeAnnotations);
  }

  public AstNode keyName() {
    return keyName;
  }

  public Option<AstNode> ns() {
    return ns;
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
    return new Object[] {keyName, ns, codeAnnotations};
  }
}
