/*
 * Stand-in for the API-spec parser's operation response.
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import java.util.List;
import static amf.core.client.platform.model.Vocab.*;


public class Response extends DomainElement {

  public Response(String... typeIris) {
    super(typeIris);
  }

  public StrField statusCode() {
    return str(API + "statusCode");
  }

  public StrField description() {
    return str(CORE + "description");
  }

  public List<Payload> payloads() {
    return objects(API + "payload", Payload.class);
  }

  public List<Parameter> headers() {
    return objects(API + "header", Parameter.class);
  }
}
