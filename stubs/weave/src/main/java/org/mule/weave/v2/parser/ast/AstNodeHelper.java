/*
 * Stand-in for the DataWeave parser: searches over an AST.
 */
package org.mule.weave.v2.parser.ast;

import java.util.ArrayList;
import java.util.List;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public final class AstNodeHelper {

  private AstNodeHelper() {
  }

  /** Every node of the given class below the given node (the node itself excluded), depth first. */
  public static <T> Seq<T> collectChildrenWith(AstNode node, Class<T> nodeClass) {
    List<T> found = new ArrayList<>();
    collect(node, nodeClass, found);
    return JavaConverters.asScalaBuffer(found).toList();
  }

  private static <T> void collect(AstNode node, Class<T> nodeClass, List<T> found) {
    for (AstNode child : JavaConverters.asJavaIterable(node.children())) {
      if (nodeClass.isInstance(child)) {
        found.add(nodeClass.cast(child));
      }
      collect(child, nodeClass, found);
    }
  }
}
