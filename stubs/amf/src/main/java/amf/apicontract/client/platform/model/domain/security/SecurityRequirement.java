/*
 * Stand-in for the API-spec parser's model: one security requirement of an operation, naming the
 * schemes that satisfy it together.
 */
package amf.apicontract.client.platform.model.domain.security;

import static amf.core.client.platform.model.Vocab.SECURITY;

import java.util.List;

import amf.core.client.platform.model.domain.DomainElement;

public class SecurityRequirement extends DomainElement {

  public SecurityRequirement(String... typeIris) {
    super(typeIris);
  }

  public List<ParametrizedSecurityScheme> schemes() {
    return objects(SECURITY + "schemes", ParametrizedSecurityScheme.class);
  }
}
