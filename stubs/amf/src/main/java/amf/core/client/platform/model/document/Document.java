/*
 * Stand-in for the API-spec parser's document: a unit that encodes one domain element.
 */
package amf.core.client.platform.model.document;

import amf.core.client.platform.model.domain.DomainElement;

public class Document extends BaseUnit {

  private final DomainElement encodes;

  public Document(String location, DomainElement encodes) {
    super(location);
    this.encodes = encodes;
  }

  public DomainElement encodes() {
    return encodes;
  }
}
