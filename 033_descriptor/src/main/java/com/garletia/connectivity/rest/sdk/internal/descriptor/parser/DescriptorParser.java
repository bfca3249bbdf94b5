/*
 * Loads a connector descriptor through AMF, using the REST SDK dialect bundled on the classpath.
 * It checks that the descriptor conforms, links its declarations, then walks the encoded root
 * element to fill a ConnectorDescriptor builder. Control passes from the public entry point to a
 * private overload that reads each top-level section. Simple values are read through
 * DescriptorParserUtils and the encodes parser. Nested sections such as base URI, endpoints,
 * security schemes, test connection, triggers and operation adapters go through private helpers or
 * the part parsers held in fields. The sidecar flag is read once and shared by the operation
 * adapters and the builder.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.REST_SDK_PREFIX;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseApiContractPath;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseCoreDescription;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseCoreName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseDisplayName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseIgnore;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMediaType;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleAlias;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseOutputTypeSchema;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseRefined;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleBooleanProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;

import amf.aml.client.platform.AMLConfiguration;
import amf.aml.client.platform.AMLDialectInstanceResult;
import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.exception.DescriptorParsingException;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.APIUrlDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseUriDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DataTypeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.CustomSecuritySchemeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DefaultParameters;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorSecurityKind;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MockedSecuritySchemeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MultipleBaseUriDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeBaseDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SecuritySchemeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionResponseValidationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerWatermarkDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.common.ResolverReferenceDescriptorParser;

import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

/**
 * Reads a connector descriptor file (an instance of the REST SDK dialect) into a
 * ConnectorDescriptor, handing each part to its own parser.
 */
public class DescriptorParser {

  /** The dialect that connector descriptors are instances of. */
  public static final String DIALECT_RESOURCE = "/com/garletia/connectivity/rest/aml/dialects/rest_sdk_dialect.yaml";

  /**
   * IRIs in the apiContract vocabulary for the endpoint, header and query parameter collections.
   * The security parsing reads the header and query parameter collections for both custom and full
   * schemes.
   */
  private static final String API_CONTRACT_ENDPOINT = "http://a.ml/vocabularies.rest.sdk/apiContract#endpoint";
  private static final String API_CONTRACT_HEADER = "http://a.ml/vocabularies.rest.sdk/apiContract#header";
  private static final String API_CONTRACT_QUERY_PARAMETER = "http://a.ml/vocabularies.rest.sdk/apiContract#queryParameter";

  /**
   * One instance of each part parser is built together with the DescriptorParser and reused for
   * every element of every descriptor it parses.
   */
  private final DescriptorEncodesParser encodesParser = new DescriptorEncodesParser();
  private final DescriptorMavenGavParser mavenGavParser = new DescriptorMavenGavParser();
  private final DescriptorOperationParser operationParser = new DescriptorOperationParser();
  private final DescriptorPaginationParser paginationParser = new DescriptorPaginationParser();
  private final DescriptorParameterParser parameterParser = new DescriptorParameterParser();
  private final DescriptorDefaultParametersParser defaultParametersParser = new DescriptorDefaultParametersParser();
  private final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();
  /**
   * Reads the status-code validation of a test connection block, both at connector level and for
   * each full security scheme.
   */
  private final DescriptorTestConnectionStatusCodeValidationParser statusCodeValidationParser =
      new DescriptorTestConnectionStatusCodeValidationParser();
  private final DescriptorTriggerParametersParser triggerParametersParser = new DescriptorTriggerParametersParser();
  private final DescriptorParameterBindingParser parameterBindingParser = new DescriptorParameterBindingParser();
  /**
   * Used only for trigger base endpoints; a trigger without a baseEndpoint object passes null and
   * gets null back.
   */
  private final DescriptorBaseEndpointParser baseEndpointParser = new DescriptorBaseEndpointParser();
  /**
   * Receives the shared sidecar flag together with each adapter element.
   */
  private final OperationAdapterDescriptorParser operationAdapterParser = new OperationAdapterDescriptorParser();
  /**
   * Produces at most one interceptor, which parseInterceptors wraps in a list.
   */
  private final DescriptorInterceptorParser interceptorParser = new DescriptorInterceptorParser();
  private final DescriptorConfigurationParser configurationParser = new DescriptorConfigurationParser();

  /**
   * Reads and validates the descriptor against the dialect; a descriptor that does not conform
   * stops with the findings in the exception message.
   */
  public ConnectorDescriptor parseConnectorDescriptor(Path descriptorFile) throws DescriptorParsingException {
    // The dialect file is looked up relative to this class on the classpath, and its URL string is
    // what AMF is configured with.
    URL dialect = DescriptorParser.class.getResource(DIALECT_RESOURCE);
    AMLDialectInstanceResult result;
    try {
      // The parse runs asynchronously, and get() blocks until the dialect instance has been read.
      // The descriptor path is made absolute and turned into a file URI, so AMF resolves it
      // regardless of the working directory.
      result = AMLConfiguration.predefined().withDialect(dialect.toString()).baseUnitClient()
          .parseDialectInstance(descriptorFile.toAbsolutePath().toUri().toString()).get();
    } catch (InterruptedException e) {
      // Restores the interrupt flag before wrapping, so callers further up can still see that the
      // thread was interrupted.
      Thread.currentThread().interrupt();
      throw new DescriptorParsingException(e);
    } catch (ExecutionException e) {
      // Failures inside the parse itself arrive wrapped in ExecutionException and are rewrapped as
      // DescriptorParsingException.
      throw new DescriptorParsingException(e);
    }
    // The validation findings are reported as one string built from the results list; nothing is
    // built from an instance that does not conform.
    if (!result.conforms()) {
      throw new DescriptorParsingException(result.results().toString());
    }
    // Declarations are linked on the encoded root before the private overload reads it, so this
    // call must stay ahead of the next one.
    ResolverReferenceDescriptorParser.linkDeclarations(result.dialectInstance().encodes());
    return parseConnectorDescriptor(result.dialectInstance().encodes(), descriptorFile);
  }

  private ConnectorDescriptor parseConnectorDescriptor(DialectDomainElement encodes, Path descriptorFile) {
    // Read once because it is both stored on the descriptor and passed to every operation adapter,
    // which keeps the two in step.
    Boolean sidecar = encodesParser.parseSidecar(encodes);
    // Each builder call reads its own part of the root. connectorGav first locates the GAV element
    // and then parses it. fileLocation keeps the path exactly as the caller passed it, not the
    // absolute form used for parsing.
    return ConnectorDescriptor.builder()
        .apiSpec(parseApiSpec(encodes))
        .connectorName(parseCoreName(encodes))
        .connectorDescription(parseCoreDescription(encodes))
        .connectorGav(mavenGavParser.parseMavenGav(mavenGavParser.parseConnectorGavElement(encodes)))
        .baseUri(parseBaseUri(encodes))
        .endpoints(parseEndpoints(encodes))
        .paginations(paginationParser.parsePaginationDescriptors(encodes))
        .security(parseSecurity(encodes))
        .connectorCategory(encodesParser.parseConnectorCategory(encodes))
        .baseJavaPackage(encodesParser.parseJavaPackage(encodes))
        .extensionXml(encodesParser.parseExtensionXml(encodes))
        .skipOutputTypeValidation(encodesParser.parseSkipOutputTypeValidation(encodes))
        .defaultInputMediaType(encodesParser.parseDefaultInputMediaType(encodes))
        .defaultOutputMediaType(encodesParser.parseDefaultOutputMediaType(encodes))
        .testConnection(parseTestConnection(encodes))
        .triggers(parseTriggers(encodes))
        .queryParamArrayFormat(encodesParser.parseQueryParamArrayFormat(encodes))
        .operationAdapterDescriptors(parseOperationAdapters(encodes, sidecar))
        .ignoreOperations(encodesParser.parseIgnoreOperations(encodes))
        .sidecar(sidecar)
        .operationDisplayName(encodesParser.parseOperationDisplayName(encodes))
        .operationIdentifier(encodesParser.parseOperationIdentifier(encodes))
        .parameterIdentifier(encodesParser.parseParameterIdentifier(encodes))
        .bodyIdentifier(encodesParser.parseBodyIdentifier(encodes))
        .interceptors(parseInterceptors(encodes))
        .configuration(configurationParser.parse(encodes))
        .fileLocation(descriptorFile)
        .location(parseElementLocation(encodes))
        .build();
  }

  /** The API spec is given either by URL or by Maven coordinates. */
  private DescriptorElement parseApiSpec(DialectDomainElement encodes) {
    // A descriptor that declares no apiSpec gives null.
    DialectDomainElement apiSpec = parseSingleObjectProperty(encodes, REST_SDK_PREFIX + "apiSpec");
    if (apiSpec == null) {
      return null;
    }
    String url = parseSingleStringProperty(apiSpec, REST_SDK_PREFIX + "url");
    // The url property decides the form. An apiSpec with url set becomes an APIUrlDescriptor with
    // that URL and the element's location. One without url is read as Maven coordinates by the GAV
    // parser.
    return url != null ? new APIUrlDescriptor(url, parseElementLocation(apiSpec)) : mavenGavParser.parseMavenGav(apiSpec);
  }

  private BaseUriDescriptor parseBaseUri(DialectDomainElement encodes) {
    // A missing baseUri object gives null rather than an empty descriptor.
    DialectDomainElement baseUri = parseSingleObjectProperty(encodes, REST_SDK_PREFIX + "baseUri");
    if (baseUri == null) {
      return null;
    }
    // Each baseUriMapping entry becomes a MultipleBaseUriDescriptor holding its name, its own
    // baseUriValue, its isDefault flag and its location, in entry order.
    List<MultipleBaseUriDescriptor> mapping = baseUri.getObjectByProperty(REST_SDK_PREFIX + "baseUriMapping").stream()
        .map(m -> new MultipleBaseUriDescriptor(parseCoreName(m), parseSingleStringProperty(m, REST_SDK_PREFIX + "baseUriValue"),
                                                parseSingleBooleanProperty(m, REST_SDK_PREFIX + "isDefault"),
                                                parseElementLocation(m)))
        .collect(Collectors.toList());
    // The top-level value and type are read from the baseUri element itself and stored alongside
    // the mapping list; both can be present at once.
    return new BaseUriDescriptor(parseSingleStringProperty(baseUri, REST_SDK_PREFIX + "baseUriValue"),
                                 parseSingleStringProperty(baseUri, REST_SDK_PREFIX + "baseUriType"), mapping,
                                 parseElementLocation(baseUri));
  }

  private List<EndPointDescriptor> parseEndpoints(DialectDomainElement encodes) {
    // One EndPointDescriptor per apiContract endpoint. Each holds its path, its operations parsed
    // by the operation parser, its ignore flag and the baseUriReference string as written.
    return encodes.getObjectByProperty(API_CONTRACT_ENDPOINT).stream()
        .map(endpoint -> new EndPointDescriptor(parseApiContractPath(endpoint), operationParser.parseOperations(endpoint),
                                                parseIgnore(endpoint),
                                                parseSingleStringProperty(endpoint, REST_SDK_PREFIX + "baseUriReference"),
                                                parseElementLocation(endpoint)))
        .collect(Collectors.toList());
  }

  /** Custom and mocked schemes get their own kinds; every other kind is a full scheme. */
  private List<SecuritySchemeBaseDescriptor> parseSecurity(DialectDomainElement encodes) {
    // The explicit type witness lets the three descriptor classes returned by the lambda collect
    // into one list of their common base type.
    return encodes.getObjectByProperty(REST_SDK_PREFIX + "security").stream().<SecuritySchemeBaseDescriptor>map(security -> {
      String name = parseCoreName(security);
      // The securityKind string is mapped to an enum. The two checks below compare by identity, so
      // any kind other than MOCKED or CUSTOM, including null, reaches the full-scheme branch.
      DescriptorSecurityKind kind = DescriptorSecurityKind.fromString(parseSingleStringProperty(security, REST_SDK_PREFIX + "securityKind"));
      if (kind == DescriptorSecurityKind.MOCKED) {
        // A mocked scheme keeps only its name, kind and location; its headers, query parameters
        // and test connection are not read.
        return new MockedSecuritySchemeDescriptor(name, kind, parseElementLocation(security));
      }
      if (kind == DescriptorSecurityKind.CUSTOM) {
        // A custom scheme adds the fqn string and its header and query parameter lists. It gets no
        // test connection, refresh condition or default parameters.
        return new CustomSecuritySchemeDescriptor(name, kind, parseSingleStringProperty(security, REST_SDK_PREFIX + "fqn"),
                                                  parameterParser.parseParameters(security.getObjectByProperty(API_CONTRACT_HEADER)),
                                                  parameterParser.parseParameters(security.getObjectByProperty(API_CONTRACT_QUERY_PARAMETER)),
                                                  parseElementLocation(security));
      }
      // Every other kind gets the full descriptor. This includes its own test connection block,
      // read with the same helper as the connector-level one, plus the refresh token condition and
      // the kind-specific default parameters.
      return new SecuritySchemeDescriptor(name, kind,
                                          parameterParser.parseParameters(security.getObjectByProperty(API_CONTRACT_HEADER)),
                                          parameterParser.parseParameters(security.getObjectByProperty(API_CONTRACT_QUERY_PARAMETER)),
                                          parseTestConnection(security), parseRefreshTokenCondition(security),
                                          parseIgnore(security), parseDefaultParameters(kind, security),
                                          parseElementLocation(security));
    }).collect(Collectors.toList());
  }

  private ExpressionDescriptor parseRefreshTokenCondition(DialectDomainElement security) {
    // Reads the refreshTokenCondition object as a weave expression; the result may be null.
    WeaveExpressionDescriptor condition =
        expressionParser.parseWeaveExpression(parseSingleObjectProperty(security, REST_SDK_PREFIX + "refreshTokenCondition"));
    // Copies the expression text and location from the weave descriptor into a plain
    // ExpressionDescriptor; when there is no condition, the result is null.
    return condition == null ? null : new ExpressionDescriptor(condition.getExpression(), condition.getLocation());
  }

  private DefaultParameters parseDefaultParameters(DescriptorSecurityKind kind, DialectDomainElement security) {
    // A missing defaultParameters object and a null kind both give null. The kind check also keeps
    // the switch below from ever being reached with null, which would throw NullPointerException.
    DialectDomainElement parameters = parseSingleObjectProperty(security, REST_SDK_PREFIX + "defaultParameters");
    if (parameters == null || kind == null) {
      return null;
    }
    // Only three kinds have a default parameter reader. For example, a BEARER_AUTH scheme with
    // defaultParameters gets the bearer reader. Any kind not listed here returns null even when
    // defaultParameters is present.
    switch (kind) {
      case BASIC_AUTH:
        return defaultParametersParser.parseBasicDefaultParameters(parameters);
      case DIGEST:
        return defaultParametersParser.parseDigestDefaultParameters(parameters);
      case BEARER_AUTH:
        return defaultParametersParser.parseBearerDefaultParameter(parameters);
      default:
        return null;
    }
  }

  private TestConnectionDescriptor parseTestConnection(DialectDomainElement parent) {
    // Shared by the connector root and every full security scheme; the parent decides which
    // testConnection object is read, and an absent one gives null.
    DialectDomainElement testConnection = parseSingleObjectProperty(parent, REST_SDK_PREFIX + "testConnection");
    if (testConnection == null) {
      return null;
    }
    // Path and method are kept as raw strings. The response validations and the status-code
    // validation are read from the same testConnection element.
    return new TestConnectionDescriptor(parseSingleStringProperty(testConnection, REST_SDK_PREFIX + "path"),
                                        parseSingleStringProperty(testConnection, REST_SDK_PREFIX + "method"),
                                        parseMediaType(testConnection), parseResponseValidations(testConnection),
                                        statusCodeValidationParser.parseStatusCodeValidation(testConnection),
                                        parseElementLocation(testConnection));
  }

  /** Each response validation: its validation expression and its error template (none when absent). */
  private List<TestConnectionResponseValidationDescriptor> parseResponseValidations(DialectDomainElement testConnection) {
    // Entry order is kept, and an element with several validations gives one descriptor each, each
    // carrying its own location.
    return testConnection.getObjectByProperty(REST_SDK_PREFIX + "testConnectionResponseValidation").stream()
        .map(validation -> new TestConnectionResponseValidationDescriptor(
            expressionParser.parseWeaveExpression(parseSingleObjectProperty(validation, REST_SDK_PREFIX + "testConnectionValidation")),
            expressionParser.parseWeaveExpression(parseSingleObjectProperty(validation, REST_SDK_PREFIX + "testConnectionErrorTemplate")),
            parseElementLocation(validation)))
        .collect(Collectors.toList());
  }

  private List<TriggerDescriptor> parseTriggers(DialectDomainElement encodes) {
    // One TriggerDescriptor per triggers entry, in order. Items, identity, event and start value
    // keep only their expression text, through expression(). A TriggerWatermarkDescriptor is built
    // for every trigger, even one without a watermark expression. It takes the trigger's own
    // location and the watermarkType name as written.
    return encodes.getObjectByProperty(REST_SDK_PREFIX + "triggers").stream()
        .map(trigger -> TriggerDescriptor.builder()
            .name(parseCoreName(trigger))
            .base(parseSingleStringProperty(trigger, REST_SDK_PREFIX + "baseTrigger"))
            .fqn(parseSingleStringProperty(trigger, REST_SDK_PREFIX + "fqn"))
            .baseEndpoint(baseEndpointParser.parseBaseEndpoint(parseSingleObjectProperty(trigger, REST_SDK_PREFIX + "baseEndpoint")))
            .displayName(parseDisplayName(trigger))
            .description(parseCoreDescription(trigger))
            .parameters(triggerParametersParser.parseParameters(trigger.getObjectByProperty(REST_SDK_PREFIX + "parameters")))
            .parameterBindings(parameterBindingParser.parseParameterBindings(
                parseSingleObjectProperty(trigger, REST_SDK_PREFIX + "binding")))
            .itemsExpression(expression(trigger, "items"))
            .watermark(new TriggerWatermarkDescriptor(expression(trigger, "watermark"),
                                                      DataTypeDescriptor.forName(parseSingleStringProperty(trigger,
                                                          REST_SDK_PREFIX + "watermarkType")),
                                                      parseElementLocation(trigger)))
            .identityExpression(expression(trigger, "identity"))
            .outputTypeSchema(parseOutputTypeSchema(trigger))
            .alias(parseMuleAlias(trigger))
            .eventExpression(expression(trigger, "event"))
            .startValue(expression(trigger, "startValue"))
            .refined(parseRefined(trigger))
            .location(parseElementLocation(trigger))
            .build())
        .collect(Collectors.toList());
  }

  private List<OperationAdapterDescriptor> parseOperationAdapters(DialectDomainElement encodes, Boolean sidecar) {
    // Each adapter element is parsed with the sidecar flag the caller read once, so every adapter
    // sees the same value.
    return encodes.getObjectByProperty(REST_SDK_PREFIX + "operationAdapters").stream()
        .map(adapter -> operationAdapterParser.parseOperationAdapter(adapter, sidecar))
        .collect(Collectors.toList());
  }

  private List<InterceptorDescriptor> parseInterceptors(DialectDomainElement encodes) {
    // The interceptor parser reads the root directly. A null result becomes an empty immutable
    // list; otherwise the result is a one-element immutable list.
    InterceptorDescriptor interceptor = interceptorParser.parse(encodes);
    return interceptor == null ? Collections.emptyList() : Collections.singletonList(interceptor);
  }

  private String expression(DialectDomainElement element, String term) {
    // The term is appended to the rest-sdk prefix, so passing "watermark" reads the
    // REST_SDK_PREFIX + "watermark" object.
    WeaveExpressionDescriptor weave =
        expressionParser.parseWeaveExpression(parseSingleObjectProperty(element, REST_SDK_PREFIX + term));
    // Only the expression text is returned and the weave element's location is dropped; a missing
    // element gives null.
    return weave == null ? null : weave.getExpression();
  }
}
