/*
 * Stand-in for the DataWeave parser: an object entry.
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class KeyValuePairNode extends BaseAstNode {

  private final AstNode key;
  private final AstNode value;

  public KeyValuePairNode(AstNode key, AstNode value) {
    this.key = key;
    this.value = value;
  }

  public AstNode key() {
    return key;
  }

  public AstNode value() {
    return value;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBuffer(List.of(key, value));
  }
}
