/*
 * Stand-in for the DataWeave parser: AST node for a DataWeave script: its header and its body expression.
 */
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.header.HeaderNode;

public class DocumentNode extends BaseAstNode implements AstNode {

  private final HeaderNode header;
  private final AstNode root;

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
  protected Object[] parts() {
    return new Object[] {header, root};
  }
}
