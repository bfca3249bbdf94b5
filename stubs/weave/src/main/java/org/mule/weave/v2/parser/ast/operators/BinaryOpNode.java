/*
 * Stand-in for the DataWeave parser: a binary operation (a selector such as a.b is one).
 */
package org.mule.weave.v2.parser.ast.operators;

import java.util.List;

import org.mule.weave.v2.grammar.BinaryOpIdentifier;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class BinaryOpNode extends BaseAstNode {

  private final BinaryOpIdentifier opId;
  private final AstNode lhs;
  private final AstNode rhs;

  public BinaryOpNode(BinaryOpIdentifier opId, AstNode lhs, AstNode rhs) {
    this.opId = opId;
    this.lhs = lhs;
    this.rhs = rhs;
  }

  public BinaryOpIdentifier opId() {
    return opId;
  }

  public AstNode lhs() {
    return lhs;
  }

  public AstNode rhs() {
    return rhs;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBuffer(List.of(lhs, rhs));
  }
}
