/*
 * Stand-in for the API-spec parser's OAuth 2 flow.
 */
package amf.apicontract.client.platform.model.domain.security;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import java.util.List;
import static amf.core.client.platform.model.Vocab.*;


public class OAuth2Flow extends DomainElement {

  public OAuth2Flow(String... typeIris) {
    super(typeIris);
  }

  public StrField flow() {
    return str(SECURITY + "flow");
  }

  public StrField authorizationUri() {
    return str(SECURITY + "authorizationUri");
  }

  public StrField accessTokenUri() {
    return str(SECURITY + "accessTokenUri");
  }

  public StrField refreshUri() {
    return str(SECURITY + "refreshUri");
  }

  public List<Scope> scopes() {
    return objects(SECURITY + "scope", Scope.class);
  }
}
