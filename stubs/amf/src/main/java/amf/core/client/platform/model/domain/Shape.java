/*
 * Stand-in for the API-spec parser's data shape (schema) base.
 */
package amf.core.client.platform.model.domain;

import static amf.core.client.platform.model.Vocab.*;

import amf.core.client.platform.model.StrField;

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

  public Shape withJsonSchema(String jsonSchema) {
    this.jsonSchema = jsonSchema;
    return this;
  }

  /** The shape written as a JSON schema document. */
  public String toJsonSchema() {
    return jsonSchema;
  }
}
