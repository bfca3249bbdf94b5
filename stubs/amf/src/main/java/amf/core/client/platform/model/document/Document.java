/*
 * Stand-in for the API-spec parser's document: a unit that encodes one domain element.
 */
package amf.core.client.platform.model.document;

import amf.core.client.platform.model.domain.DomainElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Document extends BaseUnit {

  private final DomainElement encodes;
  private final List<DomainElement> declares = new ArrayList<>();

  public Document(String location, DomainElement encodes) {
    super(location);
    this.encodes = encodes;
  }

  public DomainElement encodes() {
    return encodes;
  }

  /** The named declarations of the document (the component schemas of an OAS document). */
  public List<DomainElement> declares() {
    return declares;
  }

  public Document withDeclares(List<? extends DomainElement> declarations) {
    declares.addAll(declarations);
    return this;
  }

  public Optional<DomainElement> findById(String id) {
    return declares.stream().filter(d -> d.id().equals(id)).findFirst();
  }
}
