/*
 * Stand-in for the DataWeave parser: an AST node that is a literal value (string, number, boolean,
 * null).
 */
package org.mule.weave.v2.parser.ast;

public interface LiteralExpressionValueAstNode extends ExpressionAstNode {
}
