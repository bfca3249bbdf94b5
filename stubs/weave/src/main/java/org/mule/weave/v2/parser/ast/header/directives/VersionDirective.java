/*
 * Stand-in for the DataWeave parser: AST node for the %dw version directive.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationCapableNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.Seq;

public class VersionDirective extends BaseAstNode implements DirectiveNode, AnnotationCapableNode {

  private final VersionMajor major;
  private final VersionMinor minor;
  private Seq<AnnotationNode> codeAnnotations;

  @SuppressWarnings("unchecked")
  public VersionDirective(VersionMajor major, VersionMinor minor, Seq<? extends AnnotationNode> codeAnnotations) {
    this.major = major;
    this.minor = minor;
    this.codeAnnotations = (Seq<AnnotationNode>) codeAnnotations;
  }

  public static VersionDirective apply(VersionMajor major, VersionMinor minor, Seq<? extends AnnotationNode> codeAnnotations) {
    return new VersionDirective(major, minor, codeAnnotations);
  }

  public VersionMajor major() {
    return major;
  }

  public VersionMinor minor() {
    return minor;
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
    return new Object[] {major, minor, codeAnnotations};
  }
}
