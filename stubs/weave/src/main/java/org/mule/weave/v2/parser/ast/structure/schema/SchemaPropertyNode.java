/*
 * Stand-in for the DataWeave parser: AST node for one schema property.
 */
package org.mule.weave.v2.parser.ast.structure.schema;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

import scala.Option;

public class SchemaPropertyNode extends BaseAstNode implements AstNode {

  private final AstNode name;
  private final AstNode value;
  private final Option<AstNode> condition;

  public SchemaPropertyNode(AstNode name, AstNode value, Option<AstNode> condition) {
    this.name = name;
    this.value = value;
    this.condition = condition;
  }

  public static SchemaPropertyNode apply(AstNode name, AstNode value, Option<AstNode> condition) {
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
  protected Object[] parts() {
    return new Object[] {name, value, condition};
  }
}
