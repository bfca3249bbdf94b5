/*
 * Stand-in for the DataWeave parser: a parsed resource and its AST.
 */
package org.mule.weave.v2.parser.phase;

import org.mule.weave.v2.parser.ast.AstNode;

public class ParsingResult<T extends AstNode> {

  private final T astNode;

  public ParsingResult(T astNode) {
    this.astNode = astNode;
  }

  public T astNode() {
    return astNode;
  }
}
