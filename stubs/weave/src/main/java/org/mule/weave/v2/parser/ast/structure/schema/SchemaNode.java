/*
 * Stand-in for the DataWeave parser: the schema properties of a type (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.structure.schema;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class SchemaNode extends BaseAstNode {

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
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.addAll(JavaConverters.seqAsJavaList(properties));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected SchemaNode copy() {
    return new SchemaNode(properties);
  }
}
