/*
 * Stand-in for the DataWeave parser: finds the parent of a node within a tree.
 */
package org.mule.weave.v2.parser.phase;

import org.mule.weave.v2.parser.ast.AstNode;

import scala.Option;
import scala.collection.JavaConverters;

public class AstNavigator {

  private final AstNode root;

  public AstNavigator(AstNode root) {
    this.root = root;
  }

  /** The node whose children hold the given node (compared by identity), searched from the root. */
  public Option<AstNode> parentOf(AstNode node) {
    return Option.apply(find(root, node));
  }

  private static AstNode find(AstNode from, AstNode node) {
    for (AstNode child : JavaConverters.seqAsJavaList(from.children())) {
      if (child == node) {
        return from;
      }
      AstNode found = find(child, node);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
