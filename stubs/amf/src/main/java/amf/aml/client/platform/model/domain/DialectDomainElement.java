/*
 * Stand-in for the API-spec parser's node of a dialect instance, read by the dialect's mappings.
 */
package amf.aml.client.platform.model.domain;

import amf.core.client.platform.model.domain.DomainElement;

import java.util.List;
import java.util.stream.Collectors;

public class DialectDomainElement extends DomainElement {

  public DialectDomainElement(String... typeIris) {
    super(typeIris);
  }

  public List<DialectDomainElement> getObjectByProperty(String iri) {
    return graph().getObjectByProperty(iri).stream().filter(DialectDomainElement.class::isInstance)
        .map(DialectDomainElement.class::cast).collect(Collectors.toList());
  }
}
