/*
 * Stand-in for the API-spec parser's security scheme.
 */
package amf.apicontract.client.platform.model.domain.security;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import java.util.List;
import amf.apicontract.client.platform.model.domain.Parameter;
import static amf.core.client.platform.model.Vocab.*;


public class SecurityScheme extends DomainElement {

  public SecurityScheme(String... typeIris) {
    super(typeIris);
  }

  public StrField name() {
    return str(CORE + "name");
  }

  public StrField type() {
    return str(SECURITY + "type");
  }

  public StrField description() {
    return str(CORE + "description");
  }

  public Settings settings() {
    return object(SECURITY + "settings", Settings.class);
  }

  public List<Parameter> headers() {
    return objects(API + "header", Parameter.class);
  }

  public List<Parameter> queryParameters() {
    return objects(API + "parameter", Parameter.class);
  }
}
