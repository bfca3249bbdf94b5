/*
 * Stand-in for the DataWeave parser: a property of an object type (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.types;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class KeyValueTypeNode extends BaseAstNode implements WeaveTypeNode {

  private final WeaveTypeNode key;
  private final WeaveTypeNode value;
  private final boolean repeated;
  private final boolean optional;

  @SuppressWarnings("unchecked")
  public KeyValueTypeNode(WeaveTypeNode key, WeaveTypeNode value, boolean repeated, boolean optional) {
    this.key = key;
    this.value = value;
    this.repeated = repeated;
    this.optional = optional;
  }

  public static KeyValueTypeNode apply(WeaveTypeNode key, WeaveTypeNode value, boolean repeated, boolean optional) {
    return new KeyValueTypeNode(key, value, repeated, optional);
  }

  public WeaveTypeNode key() {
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
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(key);
    children.add(value);
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected KeyValueTypeNode copy() {
    return new KeyValueTypeNode(key, value, repeated, optional);
  }
}
