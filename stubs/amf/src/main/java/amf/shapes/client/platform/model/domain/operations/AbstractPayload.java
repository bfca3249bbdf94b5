/*
 * Stand-in for the API-spec parser's model: the base of payloads (a media type and a schema).
 */
package amf.shapes.client.platform.model.domain.operations;

import static amf.core.client.platform.model.Vocab.CORE;
import static amf.core.client.platform.model.Vocab.SHAPES;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.model.domain.Shape;

public class AbstractPayload extends DomainElement {

  public AbstractPayload(String... typeIris) {
    super(typeIris);
  }

  public StrField mediaType() {
    return str(CORE + "mediaType");
  }

  public Shape schema() {
    return object(SHAPES + "schema", Shape.class);
  }
}
