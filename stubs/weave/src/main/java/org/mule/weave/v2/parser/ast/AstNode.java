/*
 * Stand-in for the DataWeave parser: the base of AST nodes. Nodes are plain data; the code
 * generator prints them as DataWeave text.
 */
package org.mule.weave.v2.parser.ast;

import org.mule.weave.v2.parser.annotation.AstNodeAnnotation;
import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.collection.Seq;

public interface AstNode {

  Seq<AstNode> children();

  WeaveLocation location();

  /** The same as location(); some callers use this name. */
  default WeaveLocation location_2() {
    return location();
  }

  /** Marks the node for the tools that read it (such as the code generator). */
  void annotate(AstNodeAnnotation annotation);

  Seq<AstNodeAnnotation> annotations();

  /** A copy of this node (sharing its children) that can be changed without changing this one. */
  AstNode cloneAst();
}
