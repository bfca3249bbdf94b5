/*
 * Stand-in for the DataWeave parser: an AST node that is an expression (has a value).
 */
package org.mule.weave.v2.parser.ast;

public interface ExpressionAstNode extends AstNode {
}
