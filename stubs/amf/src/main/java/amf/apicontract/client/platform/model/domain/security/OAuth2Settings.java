/*
 * Stand-in for the API-spec parser's OAuth 2 settings.
 */
package amf.apicontract.client.platform.model.domain.security;

import java.util.List;
import static amf.core.client.platform.model.Vocab.*;


public class OAuth2Settings extends Settings {

  public OAuth2Settings(String... typeIris) {
    super(typeIris);
  }

  public List<OAuth2Flow> flows() {
    return objects(SECURITY + "flows", OAuth2Flow.class);
  }
}
