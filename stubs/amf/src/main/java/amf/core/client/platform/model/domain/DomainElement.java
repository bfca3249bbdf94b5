/*
 * Stand-in for the API-spec parser's graph node: typed by IRIs, holding scalar and object values
 * by property IRI, each with its source annotations.
 */
package amf.core.client.platform.model.domain;

import amf.core.client.platform.model.Annotations;
import amf.core.client.platform.model.BoolField;
import amf.core.client.platform.model.StrField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class DomainElement {

  private static final AtomicLong IDS = new AtomicLong();
  private String id;

  private final List<String> typeIris = new ArrayList<>();
  final Map<String, List<Object>> values = new LinkedHashMap<>();
  final Map<String, Annotations> valueAnnotations = new LinkedHashMap<>();
  private Annotations annotations = new Annotations(null, null);

  public DomainElement(String... typeIris) {
    Collections.addAll(this.typeIris, typeIris);
  }

  /** The identity of this element; unique within the run unless one was given. */
  public String id() {
    if (id == null) {
      id = "amf://id#" + IDS.incrementAndGet();
    }
    return id;
  }

  public DomainElement withId(String id) {
    this.id = id;
    return this;
  }

  public Graph graph() {
    return new Graph(this);
  }

  public Annotations annotations() {
    return annotations;
  }

  public List<String> getTypeIris() {
    return typeIris;
  }

  public DomainElement withAnnotations(Annotations annotations) {
    this.annotations = annotations;
    return this;
  }

  /** Adds one value (a scalar or a DomainElement) under the property IRI. Null is ignored. */
  public DomainElement withValue(String iri, Object value, Annotations at) {
    if (value != null) {
      values.computeIfAbsent(iri, k -> new ArrayList<>()).add(value);
      if (at != null) {
        valueAnnotations.putIfAbsent(iri, at);
      }
    }
    return this;
  }

  protected StrField str(String iri) {
    List<Object> l = values.get(iri);
    return new StrField(l == null || l.isEmpty() ? null : l.get(0));
  }

  protected BoolField bool(String iri) {
    List<Object> l = values.get(iri);
    return new BoolField(l == null || l.isEmpty() ? null : (Boolean) l.get(0));
  }

  protected <T> List<T> objects(String iri, Class<T> type) {
    return values.getOrDefault(iri, Collections.emptyList()).stream().filter(type::isInstance).map(type::cast)
        .collect(Collectors.toList());
  }

  protected <T> T object(String iri, Class<T> type) {
    List<T> l = objects(iri, type);
    return l.isEmpty() ? null : l.get(0);
  }
}
