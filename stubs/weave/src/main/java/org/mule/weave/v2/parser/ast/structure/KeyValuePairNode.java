/*
 * Stand-in for the DataWeave parser: AST node for a field of an object expression, with an optional condition.
 */
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

import scala.Option;

public class KeyValuePairNode extends BaseAstNode implements AstNode {

  private final AstNode key;
  private final AstNode value;
  private final Option<AstNode> cond;

  public KeyValuePairNode(AstNode key, AstNode value, Option<AstNode> cond) {
    this.key = key;
    this.value = value;
    this.cond = cond;
  }

  public static KeyValuePairNode apply(AstNode key, AstNode value, Option<AstNode> cond) {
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
  protected Object[] parts() {
    return new Object[] {key, value, cond};
  }
}
