/*
 * Stand-in for the API-spec parser's data shape (schema) base.
 */
package amf.core.client.platform.model.domain;

import static amf.core.client.platform.model.Vocab.*;

import amf.core.client.platform.model.StrField;

import java.util.List;
import java.util.stream.Collectors;

public class Shape extends DomainElement {

  private String jsonSchema;

  public Shape(String... typeIris) {
    super(typeIris);
  }

  public StrField name() {
    return str(CORE + "name");
  }

  public StrField description() {
    return str(CORE + "description");
  }

  public StrField displayName() {
    return str(CORE + "displayName");
  }

  /** The enum values of the shape. */
  public List<DataNode> values() {
    // The library returns stored nodes; this builds new ScalarNodes typed by Java class.
    return graph().scalarByProperty(SHAPES + "in").stream().map(ScalarNode::of).collect(Collectors.toList());
  }

  public List<Shape> and() {
    return objects(SHAPES + "and", Shape.class);
  }

  public List<Shape> or() {
    return objects(SHAPES + "or", Shape.class);
  }

  public List<Shape> xone() {
    return objects(SHAPES + "xone", Shape.class);
  }

  public Shape not() {
    return object(SHAPES + "not", Shape.class);
  }

  public Shape ifShape() {
    return object(SHAPES + "if", Shape.class);
  }

  public Shape thenShape() {
    return object(SHAPES + "then", Shape.class);
  }

  public Shape elseShape() {
    return object(SHAPES + "else", Shape.class);
  }

  public Shape withJsonSchema(String jsonSchema) {
    this.jsonSchema = jsonSchema;
    return this;
  }

  /** The shape written as a JSON schema document. */
  public String toJsonSchema() {
    // The library renders the shape; this gives what withJsonSchema set, or null.
    return jsonSchema;
  }
}
