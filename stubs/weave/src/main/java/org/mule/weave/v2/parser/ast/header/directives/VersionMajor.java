/*
 * Stand-in for the DataWeave parser: AST node for the major number of a version directive.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

public class VersionMajor extends BaseAstNode implements AstNode {

  private final String v;

  public VersionMajor(String v) {
    this.v = v;
  }

  public static VersionMajor apply(String v) {
    return new VersionMajor(v);
  }

  public String v() {
    return v;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {v};
  }
}
