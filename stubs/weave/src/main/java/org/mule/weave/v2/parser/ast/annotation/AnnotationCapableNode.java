/*
 * Stand-in for the DataWeave parser: an AST node that can carry code annotations (@Name(...)).
 */
package org.mule.weave.v2.parser.ast.annotation;

import org.mule.weave.v2.parser.ast.AstNode;

import scala.collection.Seq;

public interface AnnotationCapableNode extends AstNode {

  Seq<AnnotationNode> codeAnnotations();

  void setAnnotations(Seq<AnnotationNode> codeAnnotations);
}
