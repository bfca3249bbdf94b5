/*
 * Stand-in for the API-spec parser's OAS reader: hands the document to swagger-parser (OAS 2 is
 * converted to OAS 3 there, references are resolved) and exposes the result as the WebApi model.
 * Source positions come from a snakeyaml read of the same file; "x-<name>" keys that a registered
 * dialect declares as extensions are read into the owning element by that dialect. Named component
 * schemas and the security schemes are the document's declarations.
 */
package amf.apicontract.internal;

import static amf.core.client.platform.model.Vocab.*;

import amf.aml.client.platform.model.document.Dialect;
import amf.aml.internal.AmlReader;
import amf.apicontract.client.platform.model.domain.Encoding;
import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Parameter;
import amf.apicontract.client.platform.model.domain.Payload;
import amf.apicontract.client.platform.model.domain.Request;
import amf.apicontract.client.platform.model.domain.Response;
import amf.apicontract.client.platform.model.domain.Server;
import amf.apicontract.client.platform.model.domain.api.WebApi;
import amf.apicontract.client.platform.model.domain.security.ApiKeySettings;
import amf.apicontract.client.platform.model.domain.security.HttpSettings;
import amf.apicontract.client.platform.model.domain.security.OAuth2Flow;
import amf.apicontract.client.platform.model.domain.security.OAuth2Settings;
import amf.apicontract.client.platform.model.domain.security.ParametrizedSecurityScheme;
import amf.apicontract.client.platform.model.domain.security.Scope;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;
import amf.core.client.platform.AMFResult;
import amf.core.client.platform.model.Annotations;
import amf.core.client.platform.model.document.Document;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.model.domain.Shape;
import amf.core.client.platform.validation.AMFValidationResult;
import amf.core.client.scala.model.DataType;
import amf.shapes.client.platform.model.domain.AnyShape;
import amf.shapes.client.platform.model.domain.ArrayShape;
import amf.shapes.client.platform.model.domain.FileShape;
import amf.shapes.client.platform.model.domain.NodeShape;
import amf.shapes.client.platform.model.domain.PropertyShape;
import amf.shapes.client.platform.model.domain.ScalarShape;
import amf.shapes.client.platform.model.domain.UnionShape;

import io.swagger.parser.OpenAPIParser;
import io.swagger.v3.core.util.Json;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.Content;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.security.OAuthFlow;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

public class OasReader {

  private final String url;
  private final String content;
  private final List<Dialect> dialects;
  private final List<AMFValidationResult> results = new ArrayList<>();
  private final Map<Schema<?>, Shape> shapes = new IdentityHashMap<>();
  private final Map<String, SecurityScheme> securitySchemes = new LinkedHashMap<>();
  private Node root;

  public OasReader(String url, List<Dialect> dialects) {
    this(url, null, dialects);
  }

  /** Reads the given text; the URL only names it. */
  public OasReader(String url, String content, List<Dialect> dialects) {
    this.url = url;
    this.content = content;
    this.dialects = dialects;
  }

  public AMFResult read() {
    ParseOptions options = new ParseOptions();
    options.setResolve(true);
    options.setResolveFully(true);
    SwaggerParseResult parsed = content == null ? new OpenAPIParser().readLocation(url, null, options)
        : new OpenAPIParser().readContents(content, null, options);
    OpenAPI openApi = parsed.getOpenAPI();
    // Every message swagger-parser reports, warnings included, becomes a result here, and the
    // AMFResult in these stubs conforms only when that list is empty; in AMF, conforms() stays
    // true as long as no result is at violation level.
    Optional.ofNullable(parsed.getMessages()).orElse(Collections.emptyList())
        .forEach(m -> results.add(new AMFValidationResult(m, url)));
    if (openApi == null) {
      if (results.isEmpty()) {
        results.add(new AMFValidationResult("Not an OAS 2 or OAS 3 document", url));
      }
      return new AMFResult(null, results);
    }
    try {
      root = content == null ? AmlReader.load(url).root() : new Yaml().compose(new java.io.StringReader(content));
    } catch (Exception e) {
      root = null;
    }
    Document document = new Document(url, webApi(openApi)).withDeclares(new ArrayList<>(securitySchemes.values()));
    if (openApi.getComponents() != null && openApi.getComponents().getSchemas() != null) {
      openApi.getComponents().getSchemas().forEach((name, schema) -> {
        Shape shape = shape(schema);
        if (shape.name().isNull()) {
          shape.withValue(CORE + "name", name, null);
        }
        document.withDeclares(List.of(shape));
      });
    }
    // The spec name is "OAS " plus the version string the document states, so an "openapi: 3.0.3"
    // file gives "OAS 3.0.3", and a Swagger 2.0 file gives the version of its OAS 3 conversion;
    // AMF instead reports the spec family, such as "OAS 3.0" or "OAS 2.0".
    return new AMFResult(document, results, "OAS " + openApi.getOpenapi());
  }

  private WebApi webApi(OpenAPI openApi) {
    WebApi api = at(new WebApi(API + "WebAPI"), root);
    if (openApi.getInfo() != null) {
      api.withValue(CORE + "name", openApi.getInfo().getTitle(), null);
      api.withValue(CORE + "description", openApi.getInfo().getDescription(), null);
      api.withValue(CORE + "version", openApi.getInfo().getVersion(), null);
    }
    Optional.ofNullable(openApi.getServers()).orElse(Collections.emptyList()).forEach(s -> api.withValue(
        API + "server",
        new Server(API + "Server").withValue(CORE + "urlTemplate", s.getUrl(), null)
            .withValue(CORE + "description", s.getDescription(), null), null));
    if (openApi.getComponents() != null && openApi.getComponents().getSecuritySchemes() != null) {
      openApi.getComponents().getSecuritySchemes().forEach((name, s) -> {
        SecurityScheme scheme = securityScheme(name, s);
        securitySchemes.put(name, scheme);
        api.withValue(SECURITY + "securitySchemes", scheme, null);
      });
    }
    extensions(api, root, openApi.getExtensions());
    if (openApi.getPaths() != null) {
      openApi.getPaths().forEach((path, item) -> api.withValue(API + "endpoint", endPoint(openApi, path, item), null));
    }
    return api;
  }

  private EndPoint endPoint(OpenAPI openApi, String path, PathItem item) {
    Node endPointNode = find(root, "paths", path);
    EndPoint endPoint = at(new EndPoint(API + "EndPoint"), endPointNode);
    endPoint.withValue(API + "path", path, null);
    extensions(endPoint, endPointNode, item.getExtensions());
    item.readOperationsMap().forEach((method, op) -> {
      String m = method.name().toLowerCase();
      Node operationNode = find(endPointNode, m);
      Operation operation = at(new Operation(API + "Operation"), operationNode);
      operation.withValue(API + "method", m, null).withValue(API + "operationId", op.getOperationId(), null)
          .withValue(CORE + "name", op.getOperationId(), null).withValue(CORE + "summary", op.getSummary(), null)
          .withValue(CORE + "description", op.getDescription(), null);
      Request request = new Request(API + "Request");
      List<io.swagger.v3.oas.models.parameters.Parameter> params = new ArrayList<>();
      Optional.ofNullable(item.getParameters()).ifPresent(params::addAll);
      Optional.ofNullable(op.getParameters()).ifPresent(params::addAll);
      for (io.swagger.v3.oas.models.parameters.Parameter p : params) {
        String in = p.getIn() == null ? "query" : p.getIn();
        String property = switch (in) {
          case "header" -> API + "header";
          case "path" -> API + "uriParameter";
          case "cookie" -> API + "cookieParameter";
          default -> API + "parameter";
        };
        request.withValue(property, parameter(p.getName(), in, p.getRequired(), p.getDescription(), p.getSchema(),
                                              p.getExtensions())
            .withValue(API + "style", p.getStyle() == null ? null : p.getStyle().toString(), null)
            .withValue(API + "explode", p.getExplode(), null), null);
      }
      if (op.getRequestBody() != null) {
        request.withValue(API + "required", op.getRequestBody().getRequired(), null);
        payloads(request, op.getRequestBody().getContent());
      }
      operation.withValue(API + "expects", request, null);
      if (op.getResponses() != null) {
        op.getResponses().forEach((code, r) -> {
          Response response = new Response(API + "Response");
          response.withValue(API + "statusCode", code, null).withValue(CORE + "description", r.getDescription(), null);
          payloads(response, r.getContent());
          Optional.ofNullable(r.getHeaders()).orElse(Collections.emptyMap()).forEach((name, h) -> response.withValue(
              API + "header", parameter(name, "header", h.getRequired(), h.getDescription(), h.getSchema(), h.getExtensions()), null));
          operation.withValue(API + "returns", response, null);
        });
      }
      List<SecurityRequirement> security = op.getSecurity() != null ? op.getSecurity() : openApi.getSecurity();
      Optional.ofNullable(security).orElse(Collections.emptyList()).forEach(r -> {
        DomainElement requirement = new amf.apicontract.client.platform.model.domain.security.SecurityRequirement(
            SECURITY + "SecurityRequirement");
        r.keySet().forEach(name -> requirement.withValue(SECURITY + "schemes", new ParametrizedSecurityScheme(
            SECURITY + "ParametrizedSecurityScheme").withValue(CORE + "name", name, null)
            .withValue(SECURITY + "scheme", securitySchemes.get(name), null), null));
        operation.withValue(SECURITY + "security", requirement, null);
      });
      extensions(operation, operationNode, op.getExtensions());
      endPoint.withValue(API + "supportedOperation", operation, null);
    });
    return endPoint;
  }

  private void payloads(DomainElement owner, Content content) {
    Optional.ofNullable(content).orElse(new Content()).forEach((mediaType, media) -> {
      DomainElement payload = new Payload(API + "Payload").withValue(CORE + "mediaType", mediaType, null)
          .withValue(SHAPES + "schema", shape(media.getSchema()), null);
      Optional.ofNullable(media.getEncoding()).orElse(Collections.emptyMap()).forEach((name, e) -> payload.withValue(
          API + "encoding", new Encoding(API + "Encoding").withValue(API + "propertyName", name, null)
              .withValue(API + "style", e.getStyle() == null ? null : e.getStyle().toString(), null)
              .withValue(API + "explode", e.getExplode(), null), null));
      owner.withValue(API + "payload", payload, null);
    });
  }

  private Parameter parameter(String name, String in, Boolean required, String description, Schema<?> schema,
                              Map<String, Object> extensions) {
    Parameter parameter = new Parameter(API + "Parameter");
    parameter.withValue(CORE + "name", name, null).withValue(API + "binding", in, null)
        .withValue(API + "required", Boolean.TRUE.equals(required) || "path".equals(in), null)
        .withValue(CORE + "description", description, null).withValue(SHAPES + "schema", shape(schema), null);
    extensions(parameter, null, extensions);
    return parameter;
  }

  private SecurityScheme securityScheme(String name, io.swagger.v3.oas.models.security.SecurityScheme s) {
    SecurityScheme scheme = new SecurityScheme(SECURITY + "SecurityScheme");
    scheme.withValue(CORE + "name", name, null).withValue(CORE + "description", s.getDescription(), null);
    String type = s.getType() == null ? null : s.getType().toString();
    scheme.withValue(SECURITY + "type", "apiKey".equals(type) ? "Api Key" : "oauth2".equals(type) ? "OAuth 2.0" : type, null);
    if ("http".equals(type)) {
      scheme.withValue(SECURITY + "settings", new HttpSettings(SECURITY + "HttpSettings")
          .withValue(SECURITY + "scheme", s.getScheme(), null).withValue(SECURITY + "bearerFormat", s.getBearerFormat(), null), null);
    } else if ("apiKey".equals(type)) {
      scheme.withValue(SECURITY + "settings", new ApiKeySettings(SECURITY + "ApiKeySettings")
          .withValue(CORE + "name", s.getName(), null).withValue(SECURITY + "in", s.getIn() == null ? null : s.getIn().toString(), null), null);
    } else if ("oauth2".equals(type) && s.getFlows() != null) {
      OAuth2Settings settings = new OAuth2Settings(SECURITY + "OAuth2Settings");
      flow(settings, "implicit", s.getFlows().getImplicit());
      flow(settings, "password", s.getFlows().getPassword());
      flow(settings, "clientCredentials", s.getFlows().getClientCredentials());
      flow(settings, "authorizationCode", s.getFlows().getAuthorizationCode());
      scheme.withValue(SECURITY + "settings", settings, null);
    }
    extensions(scheme, Optional.ofNullable(find(root, "components", "securitySchemes", name))
        .orElseGet(() -> find(root, "securityDefinitions", name)), s.getExtensions());
    return scheme;
  }

  private void flow(OAuth2Settings settings, String name, OAuthFlow f) {
    if (f == null) {
      return;
    }
    OAuth2Flow flow = new OAuth2Flow(SECURITY + "OAuth2Flow");
    flow.withValue(SECURITY + "flow", name, null).withValue(SECURITY + "authorizationUri", f.getAuthorizationUrl(), null)
        .withValue(SECURITY + "accessTokenUri", f.getTokenUrl(), null).withValue(SECURITY + "refreshUri", f.getRefreshUrl(), null);
    Optional.ofNullable(f.getScopes()).orElse(new io.swagger.v3.oas.models.security.Scopes()).forEach((n, d) -> flow.withValue(
        SECURITY + "scope", new Scope(SECURITY + "Scope").withValue(CORE + "name", n, null).withValue(CORE + "description", d, null), null));
    settings.withValue(SECURITY + "flows", flow, null);
  }

  private Shape shape(Schema<?> schema) {
    if (schema == null) {
      return new AnyShape(SHAPES + "AnyShape");
    }
    Shape known = shapes.get(schema);
    if (known != null) {
      return known;
    }
    String type = schema.getType() != null ? schema.getType()
        : schema.getTypes() != null && !schema.getTypes().isEmpty() ? schema.getTypes().iterator().next() : null;
    Shape shape;
    if (schema.getOneOf() != null || schema.getAnyOf() != null) {
      shape = new UnionShape(SHAPES + "UnionShape");
    } else if ("object".equals(type) || schema.getProperties() != null) {
      shape = new NodeShape(SHAPES + "NodeShape");
    } else if ("array".equals(type)) {
      shape = new ArrayShape(SHAPES + "ArrayShape");
    } else if ("string".equals(type) && "binary".equals(schema.getFormat())) {
      shape = new FileShape(SHAPES + "FileShape");
    } else if (type != null && !"null".equals(type)) {
      shape = new ScalarShape(SHAPES + "ScalarShape");
      shape.withValue(SHAPES + "datatype", DataType.apply(dataType(type, schema.getFormat()), true), null);
      shape.withValue(SHAPES + "format", schema.getFormat(), null);
      shape.withValue(SHAPES + "pattern", schema.getPattern(), null);
      Optional.ofNullable(schema.getEnum()).orElse(Collections.emptyList()).forEach(v -> shape.withValue(SHAPES + "in", v, null));
    } else {
      shape = new AnyShape(SHAPES + "AnyShape");
    }
    shapes.put(schema, shape);
    shape.withValue(CORE + "name", schema.getTitle() != null ? schema.getTitle() : schema.getName(), null);
    shape.withValue(CORE + "description", schema.getDescription(), null);
    if (shape instanceof NodeShape) {
      List<String> required = Optional.ofNullable(schema.getRequired()).orElse(Collections.emptyList());
      Optional.ofNullable(schema.getProperties()).orElse(Collections.emptyMap()).forEach((name, p) -> {
        PropertyShape property = new PropertyShape(SHAPES + "PropertyShape");
        property.withValue(CORE + "name", name, null).withValue(SHAPES + "range", shape(p), null);
        if (required.contains(name)) {
          property.withValue(SHAPES + "minCount", 1, null);
        }
        shape.withValue(SHAPES + "property", property, null);
      });
      if (schema.getAdditionalProperties() instanceof Schema<?> additional) {
        shape.withValue(SHAPES + "additionalPropertiesSchema", shape(additional), null);
      }
    } else if (shape instanceof ArrayShape) {
      shape.withValue(SHAPES + "items", shape(schema.getItems()), null);
    } else if (shape instanceof UnionShape) {
      List<Schema> options = schema.getOneOf() != null ? schema.getOneOf() : schema.getAnyOf();
      options.forEach(o -> shape.withValue(SHAPES + "anyOf", shape(o), null));
    }
    try {
      Map<String, Object> json = new LinkedHashMap<>();
      json.put("$schema", "http://json-schema.org/draft-04/schema#");
      json.putAll(Json.mapper().convertValue(schema, Map.class));
      shape.withJsonSchema(Json.pretty(json));
    } catch (RuntimeException e) {
      shape.withJsonSchema(null);
    }
    extensions(shape, null, schema.getExtensions());
    return shape;
  }

  private static String dataType(String type, String format) {
    switch (type) {
      case "integer":
        return "int64".equals(format) ? "long" : "integer";
      case "number":
        return "float".equals(format) || "double".equals(format) ? format : "number";
      case "boolean":
        return "boolean";
      default:
        if ("date".equals(format)) {
          return "date";
        }
        return "date-time".equals(format) ? "dateTime" : "string";
    }
  }

  /**
   * Reads the "x-" extensions from the owner's source node where it is known, so that they keep their
   * positions; else from their values.
   */
  private void extensions(DomainElement element, Node owner, Map<String, Object> extensions) {
    if (extensions == null) {
      return;
    }
    extensions.forEach((key, value) -> {
      if (!key.startsWith("x-")) {
        return;
      }
      String name = key.substring(2);
      for (Dialect dialect : dialects) {
        Dialect.PropertyMapping mapping = dialect.extensions().get(name);
        if (mapping != null) {
          Node node = Optional.ofNullable(find(owner, key)).orElseGet(() -> new Yaml().represent(value));
          AmlReader.readExtension(url, dialect, mapping, node, element, results);
        }
      }
    });
  }

  /**
   * Only the API, each endpoint and each operation get a source range this way. Requests,
   * responses, payloads, parameters, shapes, servers and security schemes are built without one,
   * whereas AMF records source positions on the elements it parses.
   */
  private <T extends DomainElement> T at(T element, Node node) {
    element.withAnnotations(new Annotations(url, AmlReader.range(node)));
    return element;
  }

  /** The YAML node under the given keys, or null. */
  private static Node find(Node node, String... keys) {
    for (String key : keys) {
      if (!(node instanceof MappingNode map)) {
        return null;
      }
      Node next = null;
      for (NodeTuple tuple : map.getValue()) {
        if (tuple.getKeyNode() instanceof ScalarNode s && s.getValue().equals(key)) {
          next = tuple.getValueNode();
        }
      }
      node = next;
    }
    return node;
  }
}
