/*
 * Stand-in for the DataWeave parser: a directive of a module or script header (%dw, import, var,
 * type, output, ...).
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.AstNode;

public interface DirectiveNode extends AstNode {
}
