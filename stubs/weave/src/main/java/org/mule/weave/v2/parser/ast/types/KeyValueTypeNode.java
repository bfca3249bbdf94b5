/*
 * Stand-in for the DataWeave parser: AST node for a field of an object type: key, value type, repeated (*) and optional (?).
 */
package org.mule.weave.v2.parser.ast.types;

import org.mule.weave.v2.parser.ast.BaseAstNode;

public class KeyValueTypeNode extends BaseAstNode implements WeaveTypeNode {

  private final KeyTypeNode key;
  private final WeaveTypeNode value;
  private final boolean repeated;
  private final boolean optional;

  public KeyValueTypeNode(KeyTypeNode key, WeaveTypeNode value, boolean repeated, boolean optional) {
    this.key = key;
    this.value = value;
    this.repeated = repeated;
    this.optional = optional;
  }

  public static KeyValueTypeNode apply(KeyTypeNode key, WeaveTypeNode value, boolean repeated, boolean optional) {
    return new KeyValueTypeNode(key, value, repeated, optional);
  }

  public KeyTypeNode key() {
    return key;
  }

  public WeaveTypeNode value() {
    return value;
  }

  public boolean repeated() {
    return repeated;
  }

  public boolean optional() {
    return optional;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {key, value, repeated, optional};
  }
}
