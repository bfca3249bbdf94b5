/*
 * Stand-in for the DataWeave parser: a node of the DataWeave AST.
 */
package org.mule.weave.v2.parser.ast;

import org.mule.weave.v2.parser.annotation.AstNodeAnnotation;
import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.collection.Seq;

public interface AstNode {

  /** The nodes this node is made of, in source order. */
  Seq<AstNode> children();

  WeaveLocation location();

  /** The same as location(); some callers use this name. */
  default WeaveLocation location_2() {
    return location();
  }

  /** A copy of this node that can be changed (annotated) without changing this one. */
  AstNode cloneAst();

  /** Marks this node for later phases and for the code generator. */
  void annotate(AstNodeAnnotation annotation);

  Seq<AstNodeAnnotation> annotations();

  default boolean isAnnotatedWith(Class<? extends AstNodeAnnotation> annotationClass) {
    return annotations().exists(a -> annotationClass.isInstance(a));
  }
}
