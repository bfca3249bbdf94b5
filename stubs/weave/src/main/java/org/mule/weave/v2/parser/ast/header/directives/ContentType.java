/*
 * Stand-in for the DataWeave parser: the mime type of an output directive.
 */
package org.mule.weave.v2.parser.ast.header.directives;

public class ContentType {

  private final String mime;

  public ContentType(String mime) {
    this.mime = mime;
  }

  public String mime() {
    return mime;
  }
}
