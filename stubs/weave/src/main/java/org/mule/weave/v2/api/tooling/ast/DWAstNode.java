/*
 * Stand-in for the DataWeave tooling API: a read-only view of an AST node.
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

  /** The literal text of names and strings. */
  Optional<String> getValue();

  /** The inferred type, known once the module has been type checked. */
  Optional<DWType> getTypeOf();

  /** The fully qualified name a reference node points to. */
  Optional<String> getReference();
}
