/*
 * Stand-in for the DataWeave parser: a name in a selector, whose key is usually a string.
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class NameNode extends BaseAstNode {

  private final AstNode keyName;

  public NameNode(AstNode keyName) {
    this.keyName = keyName;
  }

  public AstNode keyName() {
    return keyName;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBuffer(List.of(keyName));
  }
}
