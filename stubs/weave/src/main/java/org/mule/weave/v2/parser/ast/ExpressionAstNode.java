/*
 * Stand-in for the DataWeave parser: an AST node that is a value expression.
 */
package org.mule.weave.v2.parser.ast;

public interface ExpressionAstNode extends AstNode {
}
