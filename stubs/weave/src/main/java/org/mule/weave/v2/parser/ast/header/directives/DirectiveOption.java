/*
 * Stand-in for the DataWeave parser: AST node for a writer option of an output directive.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

public class DirectiveOption extends BaseAstNode implements AstNode {

  private final DirectiveOptionName name;
  private final AstNode value;

  public DirectiveOption(DirectiveOptionName name, AstNode value) {
    this.name = name;
    this.value = value;
  }

  public static DirectiveOption apply(DirectiveOptionName name, AstNode value) {
    return new DirectiveOption(name, value);
  }

  public DirectiveOptionName name() {
    return name;
  }

  public AstNode value() {
    return value;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {name, value};
  }
}
