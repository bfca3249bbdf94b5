/*
 * Stand-in for the API-spec parser's API server.
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import static amf.core.client.platform.model.Vocab.*;


public class Server extends DomainElement {

  public Server(String... typeIris) {
    super(typeIris);
  }

  public StrField url() {
    return str(CORE + "urlTemplate");
  }

  public StrField description() {
    return str(CORE + "description");
  }
}
