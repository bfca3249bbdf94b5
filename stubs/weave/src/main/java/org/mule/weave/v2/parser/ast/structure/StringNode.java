/*
 * Stand-in for the DataWeave parser: a string literal.
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class StringNode extends BaseAstNode {

  private final String value;

  public StringNode(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBuffer(List.<AstNode>of());
  }
}
