/*
 * Stand-in for the DataWeave parser: AST node for the expression selectable?.
 */
package org.mule.weave.v2.parser.ast.selectors;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;

public class ExistsSelectorNode extends BaseAstNode implements ExpressionAstNode {

  private final AstNode selectable;

  public ExistsSelectorNode(AstNode selectable) {
    this.selectable = selectable;
  }

  public static ExistsSelectorNode apply(AstNode selectable) {
    return new ExistsSelectorNode(selectable);
  }

  public AstNode selectable() {
    return selectable;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {selectable};
  }
}
