/*
 * Stand-in for the DataWeave parser: the key of an object entry.
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class KeyNode extends BaseAstNode {

  private final AstNode keyName;

  public KeyNode(AstNode keyName) {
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
