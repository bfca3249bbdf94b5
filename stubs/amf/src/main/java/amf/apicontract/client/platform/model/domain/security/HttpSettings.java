/*
 * Stand-in for the API-spec parser's HTTP security settings.
 */
package amf.apicontract.client.platform.model.domain.security;

import amf.core.client.platform.model.StrField;
import static amf.core.client.platform.model.Vocab.*;


public class HttpSettings extends Settings {

  public HttpSettings(String... typeIris) {
    super(typeIris);
  }

  public StrField scheme() {
    return str(SECURITY + "scheme");
  }

  public StrField bearerFormat() {
    return str(SECURITY + "bearerFormat");
  }
}
