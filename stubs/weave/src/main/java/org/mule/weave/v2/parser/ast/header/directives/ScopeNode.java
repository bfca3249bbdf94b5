/*
 * Stand-in for the DataWeave parser: the visibility of a directive.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class ScopeNode extends BaseAstNode {

  private final String scope;

  public ScopeNode(String scope) {
    this.scope = scope;
  }

  public static ScopeNode publicScope() {
    return new ScopeNode("public");
  }

  public static ScopeNode privateScope() {
    return new ScopeNode("private");
  }

  public static ScopeNode internalScope() {
    return new ScopeNode("internal");
  }

  public String scope() {
    return scope;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBuffer(List.<AstNode>of());
  }

  @Override
  protected ScopeNode copy() {
    return new ScopeNode(scope);
  }
}
