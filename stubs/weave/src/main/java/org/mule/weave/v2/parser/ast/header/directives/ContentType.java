/*
 * Stand-in for the DataWeave parser: AST node for the mime type of an output directive.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

public class ContentType extends BaseAstNode implements AstNode {

  private final String mime;

  public ContentType(String mime) {
    this.mime = mime;
  }

  public static ContentType apply(String mime) {
    return new ContentType(mime);
  }

  public String mime() {
    return mime;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {mime};
  }
}
