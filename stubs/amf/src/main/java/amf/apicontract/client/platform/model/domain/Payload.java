/*
 * Stand-in for the API-spec parser's request or response body of one media type.
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.BoolField;
import amf.shapes.client.platform.model.domain.operations.AbstractPayload;

import java.util.List;
import static amf.core.client.platform.model.Vocab.*;

public class Payload extends AbstractPayload {

  public Payload(String... typeIris) {
    super(typeIris);
  }

  /** Whether the payload must be present. */
  public BoolField required() {
    return bool(API + "required");
  }

  /** How the properties of a form payload are serialized. */
  public List<Encoding> encodings() {
    return objects(API + "encoding", Encoding.class);
  }
}
