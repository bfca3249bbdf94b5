/*
 * Stand-in for the DataWeave parser: the directives of a script or do block (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.header;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.header.directives.DirectiveNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class HeaderNode extends BaseAstNode {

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
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.addAll(JavaConverters.seqAsJavaList(directives));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected HeaderNode copy() {
    return new HeaderNode(directives);
  }
}
