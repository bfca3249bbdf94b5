/*
 * Stand-in for the DataWeave parser: an AST node that is a type expression.
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.AstNode;

public interface WeaveTypeNode extends AstNode {
}
