/*
 * Stand-in for the API-spec parser's model: how one property of a form payload is serialized.
 */
package amf.apicontract.client.platform.model.domain;

import static amf.core.client.platform.model.Vocab.API;

import amf.core.client.platform.model.BoolField;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;

public class Encoding extends DomainElement {

  public Encoding(String... typeIris) {
    super(typeIris);
  }

  public StrField propertyName() {
    return str(API + "propertyName");
  }

  public StrField style() {
    return str(API + "style");
  }

  public BoolField explode() {
    return bool(API + "explode");
  }
}
