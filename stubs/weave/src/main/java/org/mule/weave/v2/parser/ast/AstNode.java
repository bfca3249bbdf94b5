/*
 * Stand-in for the DataWeave parser: the base of AST nodes. Nodes are plain data.
 */
package org.mule.weave.v2.parser.ast;

import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.collection.Seq;

public interface AstNode {

  Seq<AstNode> children();

  WeaveLocation location();

  /** The same as location(); some callers use this name. */
  default WeaveLocation location_2() {
    return location();
  }
}
