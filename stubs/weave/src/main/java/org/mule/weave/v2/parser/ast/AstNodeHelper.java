/*
 * Stand-in for the DataWeave parser: AST helpers.
 */
package org.mule.weave.v2.parser.ast;

import java.util.ArrayList;
import java.util.List;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public final class AstNodeHelper {

  private AstNodeHelper() {}

  /** Every node of the given class under the node (the node itself included), depth first. */
  public static <T> Seq<T> collectChildrenWith(AstNode node, Class<T> nodeClass) {
    List<T> found = new ArrayList<>();
    collect(node, nodeClass, found);
    return JavaConverters.asScalaBuffer(found);
  }

  private static <T> void collect(AstNode node, Class<T> nodeClass, List<T> found) {
    if (nodeClass.isInstance(node)) {
      found.add(nodeClass.cast(node));
    }
    for (AstNode child : JavaConverters.asJavaCollection(node.children())) {
      collect(child, nodeClass, found);
    }
  }
}
