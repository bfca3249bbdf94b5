/*
 * Stand-in for the DataWeave parser: AST node for the schema properties of a type ({k: v}).
 */
package org.mule.weave.v2.parser.ast.structure.schema;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;

import scala.collection.Seq;

public class SchemaNode extends BaseAstNode implements AstNode {

  private final Seq<SchemaPropertyNode> properties;

  @SuppressWarnings("unchecked")
  public SchemaNode(Seq<? extends SchemaPropertyNode> properties) {
    this.properties = (Seq<SchemaPropertyNode>) properties;
  }

  public static SchemaNode apply(Seq<? extends SchemaPropertyNode> properties) {
    return new SchemaNode(properties);
  }

  public Seq<SchemaPropertyNode> properties() {
    return properties;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {properties};
  }
}
