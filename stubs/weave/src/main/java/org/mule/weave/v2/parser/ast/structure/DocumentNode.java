/*
 * Stand-in for the DataWeave parser: a parsed document (header directives and body).
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class DocumentNode extends BaseAstNode {

  private final List<AstNode> directives;
  private final AstNode root;

  public DocumentNode(List<AstNode> directives, AstNode root) {
    this.directives = directives;
    this.root = root;
  }

  public AstNode root() {
    return root;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>(directives);
    children.add(root);
    return JavaConverters.asScalaBuffer(children);
  }
}
