/*
 * Stand-in for the DataWeave tooling API: a read-only view of an AST node, as handed to annotation
 * processors and returned by the AST node factory.
 */
package org.mule.weave.v2.api.tooling.ast;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.DWType;

public interface DWAstNode {

  /** One of the DWAstNodeKind names. */
  String getKind();

  DWAstNode[] getChildren();

  Location getLocation();

  /** The text of a name or literal node. */
  Optional<String> getValue();

  /** For a name, the declaration it refers to. */
  Optional<DWAstNode> getReference();

  /** The type inferred for this node by the type checker. */
  Optional<DWType> getTypeOf();
}
