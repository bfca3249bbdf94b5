/*
 * Stand-in for the DataWeave parser: AST node for the header of a script or do block: its directives.
 */
package org.mule.weave.v2.parser.ast.header;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;

import scala.collection.Seq;

public class HeaderNode extends BaseAstNode implements AstNode {

  private final Seq<DirectiveNode> directives;

  @SuppressWarnings("unchecked")
  public HeaderNode(Seq<? extends DirectiveNode> directives) {
    this.directives = (Seq<DirectiveNode>) directives;
  }

  public static HeaderNode apply(Seq<? extends DirectiveNode> directives) {
    return new HeaderNode(directives);
  }

  public Seq<DirectiveNode> directives() {
    return directives;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {directives};
  }
}
