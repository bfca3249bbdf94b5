/*
 * Stand-in for the API-spec parser's operation request.
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.BoolField;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import java.util.List;
import static amf.core.client.platform.model.Vocab.*;


public class Request extends DomainElement {

  public Request(String... typeIris) {
    super(typeIris);
  }

  public List<Parameter> queryParameters() {
    return objects(API + "parameter", Parameter.class);
  }

  public List<Parameter> headers() {
    return objects(API + "header", Parameter.class);
  }

  public List<Parameter> uriParameters() {
    return objects(API + "uriParameter", Parameter.class);
  }

  public List<Parameter> cookieParameters() {
    return objects(API + "cookieParameter", Parameter.class);
  }

  /** Whether the request must have a body. */
  public BoolField required() {
    return bool(API + "required");
  }

  public List<Payload> payloads() {
    return objects(API + "payload", Payload.class);
  }
}
