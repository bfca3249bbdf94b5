/*
 * Stand-in for the API-spec parser's API configuration: OAS 2 and 3 documents (RAML is not
 * read), with the dialects whose semantic extensions ("x-<name>" keys) are read into the model.
 */
package amf.apicontract.client.platform;

import amf.aml.client.platform.AMLDialectResult;
import amf.aml.client.platform.model.document.Dialect;
import amf.aml.internal.AmlReader;

import java.util.ArrayList;
import java.util.List;

public class APIConfiguration extends AMFConfiguration {

  private APIConfiguration(List<Dialect> dialects) {
    super(dialects);
  }

  public static APIConfiguration API() {
    return new APIConfiguration(new ArrayList<>());
  }

  /** Registers the dialect at the URL for semantic extensions; an invalid dialect throws. */
  public APIConfiguration withDialect(String url) {
    AMLDialectResult result = AmlReader.readDialect(url);
    if (!result.conforms()) {
      throw new IllegalArgumentException("Invalid dialect " + url + ": " + result.results());
    }
    List<Dialect> all = new ArrayList<>(dialects);
    all.add(result.dialect());
    return new APIConfiguration(all);
  }

  /** The configuration for documents of the given specification (all are read as OAS). */
  public static AMFConfiguration fromSpec(String spec) {
    return API();
  }
}
