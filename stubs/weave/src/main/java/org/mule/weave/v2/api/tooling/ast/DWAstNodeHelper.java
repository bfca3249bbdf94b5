/*
 * Stand-in for the DataWeave tooling API: searches over DWAstNode trees.
 */
package org.mule.weave.v2.api.tooling.ast;

import java.util.Arrays;

public final class DWAstNodeHelper {

  private DWAstNodeHelper() {
  }

  /** The direct children of the node that are of the given kind, in order. */
  public static DWAstNode[] getChildrenByKind(DWAstNode node, String kind) {
    return Arrays.stream(node.getChildren()).filter(child -> kind.equals(child.getKind())).toArray(DWAstNode[]::new);
  }
}
