/*
 * Stand-in for the DataWeave parser: an object entry, possibly conditional (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class KeyValuePairNode extends BaseAstNode {

  private final AstNode key;
  private final AstNode value;
  private final Option<AstNode> cond;

  @SuppressWarnings("unchecked")
  public KeyValuePairNode(AstNode key, AstNode value, Option<? extends AstNode> cond) {
    this.key = key;
    this.value = value;
    this.cond = (Option<AstNode>) cond;
  }

  public static KeyValuePairNode apply(AstNode key, AstNode value, Option<? extends AstNode> cond) {
    return new KeyValuePairNode(key, value, cond);
  }

  public AstNode key() {
    return key;
  }

  public AstNode value() {
    return value;
  }

  public Option<AstNode> cond() {
    return cond;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(key);
    children.add(value);
    if (cond.isDefined()) {
      children.add(cond.get());
    }
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected KeyValuePairNode copy() {
    return new KeyValuePairNode(key, value, cond);
  }
}
