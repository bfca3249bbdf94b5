/*
 * Stand-in for the API-spec parser's dialect: node mappings, the document root and the
 * annotation mappings that semantic extensions name.
 */
package amf.aml.client.platform.model.document;

import amf.core.client.platform.model.document.BaseUnit;

import java.util.List;
import java.util.Map;

public class Dialect extends BaseUnit {

  /** One property of a node mapping. Range names are data types or node mapping names. */
  public record PropertyMapping(String name, String iri, List<String> range, boolean allowMultiple,
                                boolean mandatory, String mapKey, String typeDiscriminatorName,
                                Map<String, String> typeDiscriminator) {}

  /** A node mapping: its class IRI and its properties by YAML key. */
  public record NodeMapping(String name, String classIri, Map<String, PropertyMapping> properties) {}

  private final String name;
  private final String version;
  private final String rootMapping;
  private final Map<String, NodeMapping> nodeMappings;
  private final Map<String, PropertyMapping> extensions;

  public Dialect(String location, String name, String version, String rootMapping,
                 Map<String, NodeMapping> nodeMappings, Map<String, PropertyMapping> extensions) {
    super(location);
    this.name = name;
    this.version = version;
    this.rootMapping = rootMapping;
    this.nodeMappings = nodeMappings;
    this.extensions = extensions;
  }

  public String nameAndVersion() {
    return name + " " + version;
  }

  public String rootMapping() {
    return rootMapping;
  }

  public Map<String, NodeMapping> nodeMappings() {
    return nodeMappings;
  }

  /** Semantic extensions by name, each one an annotation mapping. */
  public Map<String, PropertyMapping> extensions() {
    return extensions;
  }
}
