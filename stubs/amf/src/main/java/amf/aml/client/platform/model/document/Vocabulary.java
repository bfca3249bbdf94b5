/*
 * Stand-in for the API-spec parser's vocabulary: a base IRI with class and property terms.
 */
package amf.aml.client.platform.model.document;

import amf.core.client.platform.model.document.BaseUnit;

import java.util.Set;

public class Vocabulary extends BaseUnit {

  private final String base;
  private final Set<String> terms;

  public Vocabulary(String location, String base, Set<String> terms) {
    super(location);
    this.base = base;
    this.terms = terms;
  }

  public String base() {
    return base;
  }

  /** Term names (class and property terms) declared by the vocabulary. */
  public Set<String> terms() {
    return terms;
  }
}
