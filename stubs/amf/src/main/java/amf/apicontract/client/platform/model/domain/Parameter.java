/*
 * Stand-in for the API-spec parser's API parameter (query, header, path or cookie).
 */
package amf.apicontract.client.platform.model.domain;

import static amf.core.client.platform.model.Vocab.*;

import amf.core.client.platform.model.BoolField;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.model.domain.Shape;

public class Parameter extends DomainElement {

  public Parameter(String... typeIris) {
    super(typeIris);
  }

  public StrField name() {
    return str(CORE + "name");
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
