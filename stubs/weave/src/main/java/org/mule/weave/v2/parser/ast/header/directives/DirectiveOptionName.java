/*
 * Stand-in for the DataWeave parser: AST node for the name of a writer option.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

public class DirectiveOptionName extends BaseAstNode implements AstNode {

  private final String name;

  public DirectiveOptionName(String name) {
    this.name = name;
  }

  public static DirectiveOptionName apply(String name) {
    return new DirectiveOptionName(name);
  }

  public String name() {
    return name;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {name};
  }
}
