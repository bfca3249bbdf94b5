/*
 * Stand-in for the API-spec parser's configuration: the dialects whose semantic extensions are
 * read into parsed documents, and the client that parses and transforms with them.
 */
package amf.apicontract.client.platform;

import java.util.ArrayList;
import java.util.List;

import amf.aml.client.platform.model.document.Dialect;

public class AMFConfiguration {

  protected final List<Dialect> dialects;

  protected AMFConfiguration(List<Dialect> dialects) {
    this.dialects = dialects;
  }

  public AMFConfiguration withDialect(Dialect dialect) {
    List<Dialect> all = new ArrayList<>(dialects);
    all.add(dialect);
    return new AMFConfiguration(all);
  }

  public AMFBaseUnitClient baseUnitClient() {
    return new AMFBaseUnitClient(dialects);
  }
}
