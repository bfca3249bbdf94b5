/*
 * Stand-in for the API-spec parser's security scheme settings.
 */
package amf.apicontract.client.platform.model.domain.security;

import amf.core.client.platform.model.domain.DomainElement;


public class Settings extends DomainElement {

  public Settings(String... typeIris) {
    super(typeIris);
  }
}
