/*
 * Stand-in for the API-spec parser's AML configuration: the dialects registered for reading
 * dialect instances.
 */
package amf.aml.client.platform;

import amf.aml.client.platform.model.document.Dialect;
import amf.aml.internal.AmlReader;
import amf.core.client.platform.resource.ClasspathResourceLoader;

import java.util.ArrayList;
import java.net.URL;
import java.util.List;

public class AMLConfiguration {

  private final List<Dialect> dialects;
  private final List<ClasspathResourceLoader> resourceLoaders;

  private AMLConfiguration(List<Dialect> dialects, List<ClasspathResourceLoader> resourceLoaders) {
    this.dialects = dialects;
    this.resourceLoaders = resourceLoaders;
  }

  public static AMLConfiguration predefined() {
    return new AMLConfiguration(new ArrayList<>(), List.of());
  }

  /** Reads the dialect at the URL and returns a configuration that knows it; a bad dialect throws. */
  public AMLConfiguration withDialect(String url) {
    AMLDialectResult result = AmlReader.readDialect(url);
    if (!result.conforms()) {
      throw new IllegalArgumentException("Invalid dialect " + url + ": " + result.results());
    }
    List<Dialect> all = new ArrayList<>(dialects);
    all.add(result.dialect());
    return new AMLConfiguration(all, resourceLoaders);
  }

  /** Resources that the loader finds are read from where it finds them. */
  public AMLConfiguration withResourceLoader(ClasspathResourceLoader loader) {
    List<ClasspathResourceLoader> all = new ArrayList<>(resourceLoaders);
    all.add(loader);
    return new AMLConfiguration(dialects, all);
  }

  /** The URL to read a resource from: the first loader's answer, else the name itself. */
  String resolve(String resource) {
    return resourceLoaders.stream().map(l -> l.resolve(resource)).filter(u -> u != null).map(URL::toString)
        .findFirst().orElse(resource);
  }

  public List<Dialect> dialects() {
    return dialects;
  }

  public AMLBaseUnitClient baseUnitClient() {
    return new AMLBaseUnitClient(this);
  }
}
