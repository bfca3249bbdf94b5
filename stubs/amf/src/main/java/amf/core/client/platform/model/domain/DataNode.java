/*
 * Stand-in for the API-spec parser's model: a data value written in a document (an enum value, an
 * example, ...).
 */
package amf.core.client.platform.model.domain;

public class DataNode extends DomainElement {

  public DataNode(String... typeIris) {
    super(typeIris);
  }
}
