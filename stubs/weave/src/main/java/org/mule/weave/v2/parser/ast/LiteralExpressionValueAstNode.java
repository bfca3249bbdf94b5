/*
 * Stand-in for the DataWeave parser: a literal expression.
 */
package org.mule.weave.v2.parser.ast;

public interface LiteralExpressionValueAstNode extends ExpressionAstNode {

  /** The literal as written. */
  String literalValue();
}
