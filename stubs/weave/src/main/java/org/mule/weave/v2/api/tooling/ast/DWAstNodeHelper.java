/*
 * Stand-in for the DataWeave tooling API: helpers over DWAstNode.
 */
package org.mule.weave.v2.api.tooling.ast;

import java.util.Arrays;

public final class DWAstNodeHelper {

  private DWAstNodeHelper() {
  }

  /** The direct children of the node with the given kind, in order. */
  public static DWAstNode[] getChildrenByKind(DWAstNode node, String kind) {
    return Arrays.stream(node.getChildren()).filter(c -> kind.equals(c.getKind())).toArray(DWAstNode[]::new);
  }
}
