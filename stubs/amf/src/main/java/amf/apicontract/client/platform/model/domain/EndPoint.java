/*
 * Stand-in for the API-spec parser's API endpoint (a path and its operations).
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import java.util.List;
import static amf.core.client.platform.model.Vocab.*;


public class EndPoint extends DomainElement {

  public EndPoint(String... typeIris) {
    super(typeIris);
  }

  public StrField path() {
    return str(API + "path");
  }

  public List<Operation> operations() {
    return objects(API + "supportedOperation", Operation.class);
  }

  public List<Parameter> parameters() {
    return objects(API + "parameter", Parameter.class);
  }
}
