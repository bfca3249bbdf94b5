/*
 * Stand-in for the API-spec parser's model: a security scheme as a requirement uses it.
 */
package amf.apicontract.client.platform.model.domain.security;

import static amf.core.client.platform.model.Vocab.SECURITY;

import amf.core.client.platform.model.domain.DomainElement;

public class ParametrizedSecurityScheme extends DomainElement {

  public ParametrizedSecurityScheme(String... typeIris) {
    super(typeIris);
  }

  public SecurityScheme scheme() {
    return object(SECURITY + "scheme", SecurityScheme.class);
  }
}
