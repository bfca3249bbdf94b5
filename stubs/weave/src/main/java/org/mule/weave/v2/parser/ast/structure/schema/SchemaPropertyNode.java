/*
 * Stand-in for the DataWeave parser: one schema property (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.structure.schema;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class SchemaPropertyNode extends BaseAstNode {

  private final AstNode name;
  private final AstNode value;
  private final Option<AstNode> condition;

  @SuppressWarnings("unchecked")
  public SchemaPropertyNode(AstNode name, AstNode value, Option<? extends AstNode> condition) {
    this.name = name;
    this.value = value;
    this.condition = (Option<AstNode>) condition;
  }

  public static SchemaPropertyNode apply(AstNode name, AstNode value, Option<? extends AstNode> condition) {
    return new SchemaPropertyNode(name, value, condition);
  }

  public AstNode name() {
    return name;
  }

  public AstNode value() {
    return value;
  }

  public Option<AstNode> condition() {
    return condition;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(name);
    children.add(value);
    if (condition.isDefined()) {
      children.add(condition.get());
    }
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected SchemaPropertyNode copy() {
    return new SchemaPropertyNode(name, value, condition);
  }
}
