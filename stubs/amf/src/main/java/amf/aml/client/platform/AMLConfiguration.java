/*
 * Stand-in for the API-spec parser's AML configuration: the dialects registered for reading
 * dialect instances.
 */
package amf.aml.client.platform;

import amf.aml.client.platform.model.document.Dialect;
import amf.aml.internal.AmlReader;

import java.util.ArrayList;
import java.util.List;

public class AMLConfiguration {

  private final List<Dialect> dialects;

  private AMLConfiguration(List<Dialect> dialects) {
    this.dialects = dialects;
  }

  public static AMLConfiguration predefined() {
    return new AMLConfiguration(new ArrayList<>());
  }

  /** Reads the dialect at the URL and returns a configuration that knows it; a bad dialect throws. */
  public AMLConfiguration withDialect(String url) {
    AMLDialectResult result = AmlReader.readDialect(url);
    if (!result.conforms()) {
      throw new IllegalArgumentException("Invalid dialect " + url + ": " + result.results());
    }
    List<Dialect> all = new ArrayList<>(dialects);
    all.add(result.dialect());
    return new AMLConfiguration(all);
  }

  public List<Dialect> dialects() {
    return dialects;
  }

  public AMLBaseUnitClient baseUnitClient() {
    return new AMLBaseUnitClient(this);
  }
}
