/*
 * Stand-in for the API-spec parser's API root (title, version, servers, endpoints, security schemes).
 */
package amf.apicontract.client.platform.model.domain.api;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import java.util.List;
import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Server;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;
import static amf.core.client.platform.model.Vocab.*;


public class WebApi extends DomainElement {

  public WebApi(String... typeIris) {
    super(typeIris);
  }

  public StrField name() {
    return str(CORE + "name");
  }

  public StrField description() {
    return str(CORE + "description");
  }

  public StrField version() {
    return str(CORE + "version");
  }

  public List<Server> servers() {
    return objects(API + "server", Server.class);
  }

  public List<EndPoint> endPoints() {
    return objects(API + "endpoint", EndPoint.class);
  }

  public List<SecurityScheme> securitySchemes() {
    return objects(SECURITY + "securitySchemes", SecurityScheme.class);
  }
}
