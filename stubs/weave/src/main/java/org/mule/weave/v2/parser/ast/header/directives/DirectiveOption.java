/*
 * Stand-in for the DataWeave parser: an option of an output directive (name = value).
 */
package org.mule.weave.v2.parser.ast.header.directives;

import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class DirectiveOption extends BaseAstNode {

  private final NameIdentifier name;
  private final AstNode value;

  public DirectiveOption(NameIdentifier name, AstNode value) {
    this.name = name;
    this.value = value;
  }

  public NameIdentifier name() {
    return name;
  }

  public AstNode value() {
    return value;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBuffer(List.of(value));
  }
}
