/*
 * Stand-in for the DataWeave parser: the visibility of a directive; public directives are written
 * with no keyword.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;

public class ScopeNode extends BaseAstNode {

  private static final ScopeNode PUBLIC = new ScopeNode("");

  private final String keyword;

  public ScopeNode(String keyword) {
    this.keyword = keyword;
  }

  public static ScopeNode publicScope() {
    return PUBLIC;
  }

  /** The keyword written before the directive; empty for public. */
  public String keyword() {
    return keyword;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {keyword};
  }
}
