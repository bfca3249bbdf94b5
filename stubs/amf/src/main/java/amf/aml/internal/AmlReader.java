/*
 * Stand-in for the API-spec parser's AML reader: reads vocabularies, dialects and dialect
 * instances from YAML with snakeyaml, and builds DialectDomainElement trees by the dialect's
 * node and property mappings. Findings are returned as validation results, not thrown.
 */
package amf.aml.internal;

import amf.aml.client.platform.AMLDialectInstanceResult;
import amf.aml.client.platform.AMLDialectResult;
import amf.aml.client.platform.AMLVocabularyResult;
import amf.aml.client.platform.model.document.Dialect;
import amf.aml.client.platform.model.document.Dialect.NodeMapping;
import amf.aml.client.platform.model.document.Dialect.PropertyMapping;
import amf.aml.client.platform.model.document.DialectInstance;
import amf.aml.client.platform.model.document.Vocabulary;
import amf.aml.client.platform.model.domain.DialectDomainElement;
import amf.core.client.scala.model.domain.AmfScalar;
import amf.core.client.platform.model.Annotations;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.validation.AMFValidationResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mulesoft.common.client.lexical.PositionRange;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;

public final class AmlReader {

  public static final String DATA_PREFIX = "http://a.ml/vocabularies/data#";
  public static final String DIALECT_ELEMENT = "http://a.ml/vocabularies/meta#DialectDomainElement";
  private static final Set<String> DATA_TYPES = new HashSet<>(Arrays.asList(
      "string", "integer", "boolean", "number", "double", "float", "any", "uri", "anyUri", "date",
      "dateTime", "time", "link", "guid"));

  private final String location;
  private final List<AMFValidationResult> results = new ArrayList<>();

  private AmlReader(String location) {
    this.location = location;
  }

  /** A source text with its first line (the header) and its YAML tree. */
  public record Source(String header, Node root) {}

  public static Source load(String url) throws IOException {
    String text;
    try (InputStream in = toUrl(url).openStream()) {
      text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    String header = text.lines().findFirst().orElse("").trim();
    Node root = new Yaml(new LoaderOptions()).compose(new java.io.StringReader(text));
    return new Source(header, root);
  }

  /** Turns "file://path", "file:/path" and other URL forms into a URL. */
  public static URL toUrl(String url) throws IOException {
    if (url.startsWith("file://") && !url.startsWith("file:///")) {
      url = "file:" + url.substring("file://".length());
    }
    return URI.create(url.replace(" ", "%20")).toURL();
  }

  public static AMLVocabularyResult readVocabulary(String url) {
    AmlReader reader = new AmlReader(url);
    Vocabulary vocabulary = null;
    try {
      Source source = load(url);
      reader.expectHeader(source.header(), "#%Vocabulary 1.0");
      Map<String, Node> map = reader.mapping(source.root(), "vocabulary");
      String base = reader.requiredScalar(map, "base");
      reader.requiredScalar(map, "vocabulary");
      Set<String> terms = new HashSet<>();
      terms.addAll(reader.mapping(map.get("classTerms"), "classTerms").keySet());
      terms.addAll(reader.mapping(map.get("propertyTerms"), "propertyTerms").keySet());
      vocabulary = new Vocabulary(url, base, terms);
    } catch (IOException | RuntimeException e) {
      reader.error("Cannot read vocabulary: " + e.getMessage(), null);
    }
    return new AMLVocabularyResult(vocabulary, reader.results);
  }

  public static AMLDialectResult readDialect(String url) {
    AmlReader reader = new AmlReader(url);
    Dialect dialect = null;
    try {
      dialect = reader.dialect(load(url));
    } catch (IOException | RuntimeException e) {
      reader.error("Cannot read dialect: " + e.getMessage(), null);
    }
    return new AMLDialectResult(dialect, reader.results);
  }

  public static AMLDialectInstanceResult readInstance(String url, List<Dialect> dialects) {
    AmlReader reader = new AmlReader(url);
    DialectInstance instance = null;
    try {
      Source source = load(url);
      // Only root documents match here: a library or fragment header of a dialect, which the
      // library accepts, finds no dialect in this stub and is reported as unregistered.
      String header = source.header().replaceFirst("^#%", "").trim();
      Dialect dialect = dialects.stream().filter(d -> d.nameAndVersion().equals(header)).findFirst()
          .orElse(null);
      if (dialect == null) {
        reader.error("No dialect registered for header '" + source.header() + "'", source.root());
      } else {
        NodeMapping root = dialect.nodeMappings().get(dialect.rootMapping());
        reader.currentDialect = dialect;
        instance = new DialectInstance(url, reader.readObject(source.root(), root));
      }
    } catch (IOException | RuntimeException e) {
      reader.error("Cannot read dialect instance: " + e.getMessage(), null);
    }
    return new AMLDialectInstanceResult(instance, reader.results);
  }

  /**
   * Reads the value of a semantic extension (an annotation mapping of the dialect) found in
   * another document, and adds it to the target element. Findings go to the results list.
   */
  public static void readExtension(String url, Dialect dialect, PropertyMapping mapping, Node value,
                                   DomainElement target, List<AMFValidationResult> results) {
    AmlReader reader = new AmlReader(url);
    reader.readProperty(value, mapping, dialect, target);
    results.addAll(reader.results);
  }

  private Dialect currentDialect;

  private Dialect dialect(Source source) throws IOException {
    expectHeader(source.header(), "#%Dialect 1.0");
    Map<String, Node> map = mapping(source.root(), "dialect");
    String name = requiredScalar(map, "dialect");
    String version = requiredScalar(map, "version");
    Map<String, String> prefixes = new LinkedHashMap<>();
    Map<String, Vocabulary> vocabularies = new LinkedHashMap<>();
    mapping(map.get("external"), "external").forEach((k, v) -> prefixes.put(k, scalar(v)));
    for (Map.Entry<String, Node> use : mapping(map.get("uses"), "uses").entrySet()) {
      String vocabUrl = new URL(toUrl(location), scalar(use.getValue())).toString();
      AMLVocabularyResult vocab = readVocabulary(vocabUrl);
      results.addAll(vocab.results());
      if (vocab.vocabulary() != null) {
        vocabularies.put(use.getKey(), vocab.vocabulary());
        prefixes.put(use.getKey(), vocab.vocabulary().base());
      }
    }
    Map<String, Node> nodeMappingNodes = mapping(map.get("nodeMappings"), "nodeMappings");
    Map<String, NodeMapping> nodeMappings = new LinkedHashMap<>();
    for (Map.Entry<String, Node> e : nodeMappingNodes.entrySet()) {
      // A node mapping written as a union of other mappings, which the library supports, has no
      // mapping or classTerm key, so this stub builds it with no properties and no class IRI.
      Map<String, Node> nm = mapping(e.getValue(), e.getKey());
      String classTerm = nm.containsKey("classTerm") ? term(scalar(nm.get("classTerm")), prefixes, vocabularies, nm.get("classTerm")) : null;
      Map<String, PropertyMapping> properties = new LinkedHashMap<>();
      mapping(nm.get("mapping"), "mapping").forEach((k, v) -> properties.put(k, propertyMapping(k, v, prefixes, vocabularies)));
      nodeMappings.put(e.getKey(), new NodeMapping(e.getKey(), classTerm, properties));
    }
    Map<String, PropertyMapping> annotations = new LinkedHashMap<>();
    mapping(map.get("annotationMappings"), "annotationMappings")
        .forEach((k, v) -> annotations.put(k, propertyMapping(k, v, prefixes, vocabularies)));
    Map<String, PropertyMapping> extensions = new LinkedHashMap<>();
    mapping(map.get("extensions"), "extensions").forEach((k, v) -> {
      PropertyMapping pm = annotations.get(scalar(v));
      if (pm == null) {
        error("Extension '" + k + "' names an unknown annotation mapping '" + scalar(v) + "'", v);
      } else {
        extensions.put(k, pm);
      }
    });
    // Only documents.root is read here; the library also takes fragment and library declarations
    // under documents, which this stub ignores.
    String root = null;
    Map<String, Node> documents = mapping(map.get("documents"), "documents");
    if (documents.containsKey("root")) {
      root = scalar(mapping(documents.get("root"), "root").get("encodes"));
    }
    if (root != null && !nodeMappings.containsKey(root)) {
      error("Document root encodes an unknown node mapping '" + root + "'", documents.get("root"));
    }
    List<PropertyMapping> all = new ArrayList<>(annotations.values());
    nodeMappings.values().forEach(n -> all.addAll(n.properties().values()));
    for (PropertyMapping pm : all) {
      for (String range : pm.range()) {
        if (!DATA_TYPES.contains(range) && !nodeMappings.containsKey(range)) {
          error("Property '" + pm.name() + "' has an unknown range '" + range + "'", null);
        }
      }
    }
    return new Dialect(location, name, version, root, nodeMappings, extensions);
  }

  private PropertyMapping propertyMapping(String name, Node node, Map<String, String> prefixes,
                                          Map<String, Vocabulary> vocabularies) {
    Map<String, Node> pm = mapping(node, name);
    String iri = pm.containsKey("propertyTerm")
        ? term(scalar(pm.get("propertyTerm")), prefixes, vocabularies, pm.get("propertyTerm"))
        : DATA_PREFIX + name;
    List<String> range = new ArrayList<>();
    Node rangeNode = pm.get("range");
    if (rangeNode instanceof SequenceNode seq) {
      seq.getValue().forEach(n -> range.add(scalar(n)));
    } else if (rangeNode != null) {
      range.add(scalar(rangeNode));
    } else {
      error("Property mapping '" + name + "' has no range", node);
    }
    Map<String, String> discriminator = new LinkedHashMap<>();
    mapping(pm.get("typeDiscriminator"), "typeDiscriminator").forEach((k, v) -> discriminator.put(k, scalar(v)));
    // The library also checks instance values against the enum, pattern, minimum and maximum of a
    // property mapping; this stub reads none of those keys.
    return new PropertyMapping(name, iri, range, "true".equals(scalar(pm.get("allowMultiple"))),
                               "true".equals(scalar(pm.get("mandatory"))),
                               pm.containsKey("mapKey") ? scalar(pm.get("mapKey")) : null,
                               pm.containsKey("typeDiscriminatorName") ? scalar(pm.get("typeDiscriminatorName")) : null,
                               discriminator);
  }

  private String term(String value, Map<String, String> prefixes, Map<String, Vocabulary> vocabularies, Node at) {
    if (value == null) {
      return null;
    }
    int dot = value.indexOf('.');
    if (value.contains("://") || dot < 0) {
      return value;
    }
    String prefix = value.substring(0, dot);
    String term = value.substring(dot + 1);
    if (!prefixes.containsKey(prefix)) {
      error("Unknown prefix '" + prefix + "' in term '" + value + "'", at);
      return value;
    }
    Vocabulary vocabulary = vocabularies.get(prefix);
    if (vocabulary != null && !vocabulary.terms().contains(term)) {
      error("Term '" + term + "' is not declared in vocabulary " + vocabulary.location(), at);
    }
    return prefixes.get(prefix) + term;
  }

  private DialectDomainElement readObject(Node node, NodeMapping mapping) {
    DialectDomainElement element = mapping.classIri() == null
        ? new DialectDomainElement(DIALECT_ELEMENT)
        : new DialectDomainElement(mapping.classIri(), DIALECT_ELEMENT);
    element.withAnnotations(annotations(node));
    Map<String, Node> values = mapping(node, mapping.name());
    for (Map.Entry<String, Node> entry : values.entrySet()) {
      PropertyMapping pm = mapping.properties().get(entry.getKey());
      if (pm == null) {
        error("Property '" + entry.getKey() + "' is not supported in node " + mapping.name(), entry.getValue());
      } else {
        readProperty(entry.getValue(), pm, currentDialect, element);
      }
    }
    mapping.properties().values().stream().filter(PropertyMapping::mandatory)
        .filter(pm -> !values.containsKey(pm.name()))
        .forEach(pm -> error("Mandatory property '" + pm.name() + "' is missing in node " + mapping.name(), node));
    return element;
  }

  private void readProperty(Node value, PropertyMapping pm, Dialect dialect, DomainElement target) {
    if (dialect != null) {
      currentDialect = dialect;
    }
    if (DATA_TYPES.containsAll(pm.range())) {
      List<Node> items = value instanceof SequenceNode seq ? seq.getValue() : List.of(value);
      if (items.size() > 1 && !pm.allowMultiple()) {
        error("Property '" + pm.name() + "' does not allow multiple values", value);
      }
      // The values of a multi-valued scalar property are scalar holders, as the parser's graph gives them.
      for (Node item : items) {
        Object scalar = scalarValue(item, pm.range().get(0));
        target.withValue(pm.iri(), pm.allowMultiple() && scalar != null ? new AmfScalar(scalar) : scalar, annotations(item));
      }
      return;
    }
    if (pm.mapKey() != null && value instanceof MappingNode map) {
      for (NodeTuple tuple : map.getValue()) {
        NodeMapping nm = chooseMapping(tuple.getValueNode(), pm);
        if (nm == null) {
          continue;
        }
        DialectDomainElement child = readObject(tuple.getValueNode(), nm);
        PropertyMapping key = nm.properties().get(pm.mapKey());
        child.withValue(key == null ? DATA_PREFIX + pm.mapKey() : key.iri(), scalar(tuple.getKeyNode()),
                        annotations(tuple.getKeyNode()));
        target.withValue(pm.iri(), child, annotations(tuple.getValueNode()));
      }
      return;
    }
    List<Node> items = value instanceof SequenceNode seq ? seq.getValue() : List.of(value);
    if (value instanceof SequenceNode && !pm.allowMultiple()) {
      error("Property '" + pm.name() + "' does not allow multiple values", value);
    }
    for (Node item : items) {
      NodeMapping nm = chooseMapping(item, pm);
      if (nm != null) {
        target.withValue(pm.iri(), readObject(item, nm), annotations(item));
      }
    }
  }

  private NodeMapping chooseMapping(Node node, PropertyMapping pm) {
    Map<String, NodeMapping> all = currentDialect.nodeMappings();
    if (pm.range().size() == 1) {
      return all.get(pm.range().get(0));
    }
    Map<String, Node> values = mapping(node, pm.name());
    if (pm.typeDiscriminatorName() != null) {
      String kind = scalar(values.get(pm.typeDiscriminatorName()));
      String name = pm.typeDiscriminator().get(kind);
      if (name == null) {
        error("Value '" + kind + "' of '" + pm.typeDiscriminatorName() + "' matches no type of " + pm.name(), node);
        return null;
      }
      return all.get(name);
    }
    for (String name : pm.range()) {
      NodeMapping nm = all.get(name);
      if (nm != null && nm.properties().keySet().containsAll(values.keySet())) {
        return nm;
      }
    }
    error("No node mapping of " + pm.range() + " matches the value of " + pm.name(), node);
    return null;
  }

  private Object scalarValue(Node node, String range) {
    if (!(node instanceof ScalarNode scalarNode)) {
      error("Expected a scalar value", node);
      return null;
    }
    String text = scalarNode.getValue();
    Tag tag = scalarNode.getTag();
    try {
      switch (range) {
        case "integer":
          return Integer.valueOf(text);
        case "boolean":
          if (!tag.equals(Tag.BOOL)) {
            error("Expected a boolean value but found '" + text + "'", node);
          }
          return Boolean.valueOf(text);
        case "number":
        case "double":
        case "float":
          return Double.valueOf(text);
        case "any":
          return tag.equals(Tag.INT) ? Integer.valueOf(text)
              : tag.equals(Tag.BOOL) ? (Object) Boolean.valueOf(text)
              : tag.equals(Tag.FLOAT) ? (Object) Double.valueOf(text) : text;
        default:
          return text;
      }
    } catch (NumberFormatException e) {
      error("Expected a value of type " + range + " but found '" + text + "'", node);
      return null;
    }
  }

  private void expectHeader(String header, String expected) {
    if (!header.equals(expected)) {
      error("Expected header '" + expected + "' but found '" + header + "'", null);
    }
  }

  private Map<String, Node> mapping(Node node, String what) {
    Map<String, Node> map = new LinkedHashMap<>();
    // An !include value is a scalar with its own tag, so this stub reports it as not a map,
    // whereas the library loads the included document.
    if (node == null || node instanceof ScalarNode s && s.getTag().equals(Tag.NULL)) {
      return map;
    }
    if (!(node instanceof MappingNode mappingNode)) {
      error("Expected a map for " + what, node);
      return map;
    }
    for (NodeTuple tuple : mappingNode.getValue()) {
      map.put(scalar(tuple.getKeyNode()), tuple.getValueNode());
    }
    return map;
  }

  private String requiredScalar(Map<String, Node> map, String key) {
    String value = scalar(map.get(key));
    if (value == null) {
      error("Missing mandatory '" + key + "'", null);
    }
    return value;
  }

  private static String scalar(Node node) {
    return node instanceof ScalarNode s ? s.getValue() : null;
  }

  private Annotations annotations(Node node) {
    return new Annotations(location, range(node));
  }

  /** Lines count from 1, columns from 0. */
  public static PositionRange range(Node node) {
    if (node == null || node.getStartMark() == null) {
      return PositionRange.ZERO;
    }
    return new PositionRange(node.getStartMark().getLine() + 1, node.getStartMark().getColumn(),
                             node.getEndMark().getLine() + 1, node.getEndMark().getColumn());
  }

  private void error(String message, Node at) {
    PositionRange r = range(at);
    results.add(new AMFValidationResult(message, location + (at == null ? "" : ":" + r.lineFrom() + ":" + r.columnFrom())));
  }
}
