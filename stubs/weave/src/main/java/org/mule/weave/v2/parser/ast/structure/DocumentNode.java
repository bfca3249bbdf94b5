/*
 * Stand-in for the DataWeave parser: a script: its header and its body (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.header.HeaderNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class DocumentNode extends BaseAstNode {

  private final HeaderNode header;
  private final AstNode root;

  @SuppressWarnings("unchecked")
  public DocumentNode(HeaderNode header, AstNode root) {
    this.header = header;
    this.root = root;
  }

  public static DocumentNode apply(HeaderNode header, AstNode root) {
    return new DocumentNode(header, root);
  }

  public HeaderNode header() {
    return header;
  }

  public AstNode root() {
    return root;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(header);
    children.add(root);
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected DocumentNode copy() {
    return new DocumentNode(header, root);
  }
}
