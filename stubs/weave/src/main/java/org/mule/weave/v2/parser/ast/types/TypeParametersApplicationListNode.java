/*
 * Stand-in for the DataWeave parser: AST node for the type arguments of a call: <A, B>.
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

import scala.collection.Seq;

public class TypeParametersApplicationListNode extends BaseAstNode implements AstNode {

  private final Seq<WeaveTypeNode> nodes;

  @SuppressWarnings("unchecked")
  public TypeParametersApplicationListNode(Seq<? extends WeaveTypeNode> nodes) {
    this.nodes = (Seq<WeaveTypeNode>) nodes;
  }

  public static TypeParametersApplicationListNode apply(Seq<? extends WeaveTypeNode> nodes) {
    return new TypeParametersApplicationListNode(nodes);
  }

  public Seq<WeaveTypeNode> nodes() {
    return nodes;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {nodes};
  }
}
