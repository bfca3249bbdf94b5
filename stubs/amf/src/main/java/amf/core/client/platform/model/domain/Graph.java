/*
 * Stand-in for the API-spec parser's graph view of one node: its properties by IRI.
 */
package amf.core.client.platform.model.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mulesoft.common.client.lexical.PositionRange;

public class Graph {

  private final DomainElement element;

  Graph(DomainElement element) {
    this.element = element;
  }

  public List<String> types() {
    return element.getTypeIris();
  }

  public List<String> properties() {
    return new ArrayList<>(element.values.keySet());
  }

  public List<Object> scalarByProperty(String iri) {
    return element.values.getOrDefault(iri, Collections.emptyList()).stream()
        .filter(v -> !(v instanceof DomainElement)).collect(Collectors.toList());
  }

  public List<DomainElement> getObjectByProperty(String iri) {
    return element.values.getOrDefault(iri, Collections.emptyList()).stream()
        .filter(DomainElement.class::isInstance).map(DomainElement.class::cast).collect(Collectors.toList());
  }

  public Optional<String> propertyLocation(String iri) {
    return Optional.ofNullable(element.valueAnnotations.get(iri)).flatMap(a -> a.location())
        .or(() -> element.annotations().location());
  }

  public PositionRange propertyLexical(String iri) {
    return Optional.ofNullable(element.valueAnnotations.get(iri)).map(a -> a.lexical())
        .orElse(element.annotations().lexical());
  }
}
