/*
 * Stand-in for the API-spec parser's API parameter (query, header, path or cookie).
 */
package amf.apicontract.client.platform.model.domain;

import static amf.core.client.platform.model.Vocab.*;

import amf.core.client.platform.model.BoolField;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.model.domain.Shape;
import amf.shapes.client.platform.model.domain.ScalarShape;

public class Parameter extends DomainElement {

  public Parameter(String... typeIris) {
    super(typeIris);
  }

  public StrField name() {
    return str(CORE + "name");
  }

  /** The name the parameter has in the request (the name of the element may differ). */
  public StrField parameterName() {
    return str(API + "paramName").nonNull() ? str(API + "paramName") : name();
  }

  public StrField style() {
    return str(API + "style");
  }

  public BoolField explode() {
    return bool(API + "explode");
  }

  public Parameter withParameterName(String name) {
    withValue(API + "paramName", name, null);
    return this;
  }

  public Parameter withName(String name) {
    withValue(CORE + "name", name, null);
    return this;
  }

  public Parameter withRequired(boolean required) {
    withValue(API + "required", required, null);
    return this;
  }

  public Parameter withBinding(String binding) {
    withValue(API + "binding", binding, null);
    return this;
  }

  /** Gives the parameter a new scalar schema with the given name, and returns that schema. */
  public ScalarShape withScalarSchema(String name) {
    ScalarShape schema = new ScalarShape(SHAPES + "ScalarShape");
    schema.withValue(CORE + "name", name, null);
    withValue(SHAPES + "schema", schema, null);
    return schema;
  }

  public StrField description() {
    return str(CORE + "description");
  }

  public StrField binding() {
    return str(API + "binding");
  }

  public BoolField required() {
    return new BoolField((Boolean) graph().scalarByProperty(API + "required").stream().findFirst().orElse(null));
  }

  public Shape schema() {
    return object(SHAPES + "schema", Shape.class);
  }
}
