/*
 * Stand-in for the API-spec parser's request or response body of one media type.
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.model.domain.Shape;
import static amf.core.client.platform.model.Vocab.*;


public class Payload extends DomainElement {

  public Payload(String... typeIris) {
    super(typeIris);
  }

  public StrField mediaType() {
    return str(CORE + "mediaType");
  }

  public Shape schema() {
    return object(SHAPES + "schema", Shape.class);
  }
}
