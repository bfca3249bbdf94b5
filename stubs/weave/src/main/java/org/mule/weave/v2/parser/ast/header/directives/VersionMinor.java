/*
 * Stand-in for the DataWeave parser: AST node for the minor number of a version directive.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

public class VersionMinor extends BaseAstNode implements AstNode {

  private final String v;

  public VersionMinor(String v) {
    this.v = v;
  }

  public static VersionMinor apply(String v) {
    return new VersionMinor(v);
  }

  public String v() {
    return v;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {v};
  }
}
