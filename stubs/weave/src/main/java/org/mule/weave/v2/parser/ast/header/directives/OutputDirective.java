/*
 * Stand-in for the DataWeave parser: the output directive of a document header.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class OutputDirective extends BaseAstNode {

  private final Option<ContentType> mime;
  private final Option<Seq<DirectiveOption>> options;

  public OutputDirective(Option<ContentType> mime, Option<Seq<DirectiveOption>> options) {
    this.mime = mime;
    this.options = options;
  }

  public Option<ContentType> mime() {
    return mime;
  }

  public Option<Seq<DirectiveOption>> options() {
    return options;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBuffer(options.isDefined()
        ? List.copyOf(JavaConverters.asJavaCollection(options.get())) : List.<AstNode>of());
  }
}
