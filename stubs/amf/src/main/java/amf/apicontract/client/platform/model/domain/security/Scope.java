/*
 * Stand-in for the API-spec parser's OAuth 2 scope.
 */
package amf.apicontract.client.platform.model.domain.security;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import static amf.core.client.platform.model.Vocab.*;


public class Scope extends DomainElement {

  public Scope(String... typeIris) {
    super(typeIris);
  }

  public StrField name() {
    return str(CORE + "name");
  }

  public StrField description() {
    return str(CORE + "description");
  }
}
