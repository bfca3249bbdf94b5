/*
 * Reads scalar and object properties from parsed descriptor graph elements, each keyed by a full
 * vocabulary IRI, and turns them into strings, Booleans, schema descriptors, nested descriptors or
 * source locations. Most public methods pair one IRI constant with one of three generic readers,
 * each of which uses only the first value found for the property. Schema references are resolved
 * against the directory of the descriptor file, found from the element's location annotation as a
 * URI. Location strings of the form source:line[:column] with an optional end position are split
 * by a regular expression into start and end positions.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DataTypeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.HttpMethodDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverrideResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.Position;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SchemeDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorOverrideResolverParser;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.valueprovider.ValueProviderExpressionDescriptorParser;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static helpers; the private constructor below keeps it from being instantiated.
 */
public final class DescriptorParserUtils {

  private DescriptorParserUtils() {}

  /**
   * The core and apiContract IRIs, and the pagination IRI, use prefixes that differ from
   * REST_SDK_PREFIX, so they are written out in full rather than built from it.
   */
  private static final String CORE_NAME = "http://a.ml/vocabularies.rest.sdk/core#name";

  private static final String CORE_DESCRIPTION = "http://a.ml/vocabularies.rest.sdk/core#description";

  private static final String API_CONTRACT_PATH = "http://a.ml/vocabularies.rest.sdk/apiContract#path";

  private static final String API_CONTRACT_METHOD = "http://a.ml/vocabularies.rest.sdk/apiContract#method";

  private static final String API_CONTRACT_PARAM_NAME = "http://a.ml/vocabularies.rest.sdk/apiContract#paramName";

  private static final String REST_SDK_PAGINATION = "http://a.ml/vocabularies/rest-sdk#paginationReference";

  /**
   * Public so callers can build rest-sdk property IRIs the same way, as parseValueProvider does
   * for its valueProvider key.
   */
  public static final String REST_SDK_PREFIX = "http://a.ml/vocabularies/rest-sdk#";

  private static final String AML_REST_SDK_PARAMETER_TYPE = REST_SDK_PREFIX + "parameterType";

  private static final String REST_SDK_IGNORE = REST_SDK_PREFIX + "ignore";

  private static final String REST_SDK_BASE_URI_REFERENCE = REST_SDK_PREFIX + "baseUriReference";

  private static final String REST_SDK_DISPLAY_NAME = REST_SDK_PREFIX + "displayName";

  private static final String REST_SDK_REQUIRED = REST_SDK_PREFIX + "required";

  private static final String REST_SDK_VOID_OPERATION = REST_SDK_PREFIX + "voidOperation";

  private static final String REST_SDK_MULE_ALIAS = REST_SDK_PREFIX + "mule-Alias";

  private static final String REST_SDK_PRIVATE_OPERATION = REST_SDK_PREFIX + "private";

  private static final String REST_SDK_FQN = REST_SDK_PREFIX + "fqn";

  private static final String REST_SDK_MEDIA_TYPE = REST_SDK_PREFIX + "mediaType";

  private static final String REST_SDK_DEFAULT_INPUT_MEDIA_TYPE = REST_SDK_PREFIX + "inputMediaType";

  private static final String REST_SDK_DEFAULT_OUTPUT_MEDIA_TYPE = REST_SDK_PREFIX + "outputMediaType";

  private static final String REST_SDK_TYPE_SCHEMA = REST_SDK_PREFIX + "typeSchema";

  private static final String REST_SDK_MULE_METADATA_KEY_ID = REST_SDK_PREFIX + "mule-MetadataKeyId";

  private static final String REST_SDK_MULE_TYPE_RESOLVER = REST_SDK_PREFIX + "mule-TypeResolver";

  private static final String REST_SDK_MULE_OUTPUT_RESOLVER = REST_SDK_PREFIX + "mule-OutputResolver";

  private static final String REST_SDK_MULE_METADATA_SCOPE = REST_SDK_PREFIX + "mule-MetadataScope";

  private static final String REST_SDK_MULE_CONTENT = REST_SDK_PREFIX + "mule-Content";

  private static final String REST_SDK_INPUT_TYPE = REST_SDK_PREFIX + "inputType";

  private static final String REST_SDK_OUTPUT_TYPE = REST_SDK_PREFIX + "outputType";

  private static final String REST_SDK_REFINED = REST_SDK_PREFIX + "refined";

  private static final String REST_SDK_OVERRIDE_RESOLVER = REST_SDK_PREFIX + "overrideResolver";

  private static final String REST_SDK_LOCATION = REST_SDK_PREFIX + "location";

  private static final Logger LOGGER = LogManager.getLogger(DescriptorParserUtils.class);

  /**
   * Returns null when the ignore property is absent, so callers can tell an unset flag from an
   * explicit false.
   */
  public static Boolean parseNullableIgnore(DialectDomainElement element) {
    return parseSingleBooleanOrNullProperty(element, REST_SDK_IGNORE);
  }

  /**
   * Reads the same property the same way as parseNullableIgnore, so it too yields null rather than
   * false when the property is unset.
   */
  public static Boolean parseIgnore(DialectDomainElement element) {
    return parseSingleBooleanOrNullProperty(element, REST_SDK_IGNORE);
  }

  public static Boolean parseRequired(DialectDomainElement element) {
    return parseSingleBooleanOrNullProperty(element, REST_SDK_REQUIRED);
  }

  public static Boolean parseVoidOperation(DialectDomainElement element) {
    return parseSingleBooleanOrNullProperty(element, REST_SDK_VOID_OPERATION);
  }

  public static Boolean parsePrivateOperation(DialectDomainElement element) {
    return parseSingleBooleanOrNullProperty(element, REST_SDK_PRIVATE_OPERATION);
  }

  public static String parseMuleAlias(DialectDomainElement element) {
    return parseSingleStringProperty(element, REST_SDK_MULE_ALIAS);
  }

  /**
   * Reads from a separate IRI prefix and returns the raw reference text as stored, or null when
   * absent.
   */
  public static String getPagination(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, REST_SDK_PAGINATION);
  }

  public static String parseFqn(DialectDomainElement element) {
    return parseSingleStringProperty(element, REST_SDK_FQN);
  }

  public static String parseAlternativeBaseUri(DialectDomainElement element) {
    return parseSingleStringProperty(element, REST_SDK_BASE_URI_REFERENCE);
  }

  public static String parseApiContractParamName(DialectDomainElement element) {
    return parseSingleStringProperty(element, API_CONTRACT_PARAM_NAME);
  }

  public static String parseCoreName(DialectDomainElement element) {
    return parseSingleStringProperty(element, CORE_NAME);
  }

  public static String parseCoreDescription(DialectDomainElement element) {
    return parseSingleStringProperty(element, CORE_DESCRIPTION);
  }

  public static String parseDisplayName(DialectDomainElement element) {
    return parseSingleStringProperty(element, REST_SDK_DISPLAY_NAME);
  }

  public static String parseApiContractPath(DialectDomainElement element) {
    return parseSingleStringProperty(element, API_CONTRACT_PATH);
  }

  public static String parseApiContractMethod(DialectDomainElement element) {
    return parseSingleStringProperty(element, API_CONTRACT_METHOD);
  }

  /**
   * The method text, which is null when the property is absent, is passed as is to
   * HttpMethodDescriptor.forName.
   */
  public static HttpMethodDescriptor parseApiContractMethodAsMethodDescriptor(DialectDomainElement element) {
    return HttpMethodDescriptor.forName(parseApiContractMethod(element));
  }

  /**
   * The parameterType text, null when absent, is handed to DataTypeDescriptor.forName without
   * further checks.
   */
  public static DataTypeDescriptor parseParameterType(DialectDomainElement parameterDescriptor) {
    return DataTypeDescriptor.forName(parseSingleStringProperty(parameterDescriptor, AML_REST_SDK_PARAMETER_TYPE));
  }

  /**
   * Only the first scalar is used, and any further values for the same IRI are ignored. An absent
   * property gives null. Any scalar type is turned into text with toString, so a numeric 5 comes
   * back as "5".
   */
  public static String parseSingleStringProperty(DialectDomainElement element, String propertyFQN) {
    List<Object> propertyInstances = element.graph().scalarByProperty(propertyFQN);
    return (propertyInstances.isEmpty()) ? null : propertyInstances.get(0).toString();
  }

  /**
   * Absence means false here. Boolean.parseBoolean ignores case and accepts only "true", so "TRUE"
   * gives true while "yes" or "1" give false.
   */
  public static boolean parseSingleBooleanProperty(DialectDomainElement element, String propertyFQN) {
    List<Object> propertyInstances = element.graph().scalarByProperty(propertyFQN);
    return !propertyInstances.isEmpty() && Boolean.parseBoolean(propertyInstances.get(0).toString());
  }

  /**
   * Three-state variant: null when absent, otherwise the parsed value under the same true-only
   * rule, so "no" yields false rather than null.
   */
  public static Boolean parseSingleBooleanOrNullProperty(DialectDomainElement element, String propertyFQN) {
    List<Object> propertyInstances = element.graph().scalarByProperty(propertyFQN);
    return (propertyInstances.isEmpty()) ? null : Boolean.parseBoolean(propertyInstances.get(0).toString());
  }

  /**
   * Object-valued counterpart of the scalar readers: returns the first nested element for the
   * property, or null when there is none.
   */
  public static DialectDomainElement parseSingleObjectProperty(DialectDomainElement element, String propertyFQN) {
    List<DialectDomainElement> propertyInstances = element.getObjectByProperty(propertyFQN);
    return (propertyInstances.isEmpty()) ? null : propertyInstances.get(0);
  }

  public static String parseInputMediaType(DialectDomainElement parentElement) {
    return parseSingleStringProperty(parentElement, REST_SDK_DEFAULT_INPUT_MEDIA_TYPE);
  }

  public static String parseMediaType(DialectDomainElement parentElement) {
    return parseSingleStringProperty(parentElement, REST_SDK_MEDIA_TYPE);
  }

  public static String parseOutputMediaType(DialectDomainElement parentElement) {
    return parseSingleStringProperty(parentElement, REST_SDK_DEFAULT_OUTPUT_MEDIA_TYPE);
  }

  /**
   * Returns null when the typeSchema property is absent or blank. Otherwise the descriptor file's
   * directory becomes the base path for the relative schema path.
   */
  public static SchemeDescriptor parseTypeSchema(DialectDomainElement parentElement) {
    String schemaPath = parseSingleStringProperty(parentElement, REST_SDK_TYPE_SCHEMA);
    return createSchemeDescriptorObject(parentElement, schemaPath);
  }

  public static String parseMuleMetadataKeyId(DialectDomainElement parentElement) {
    return parseSingleStringProperty(parentElement, REST_SDK_MULE_METADATA_KEY_ID);
  }

  public static String parseMuleTypeResolver(DialectDomainElement parentElement) {
    return parseSingleStringProperty(parentElement, REST_SDK_MULE_TYPE_RESOLVER);
  }

  public static String parseMuleOutputResolver(DialectDomainElement parentElement) {
    return parseSingleStringProperty(parentElement, REST_SDK_MULE_OUTPUT_RESOLVER);
  }

  public static String parseMuleMetadataScope(DialectDomainElement parentElement) {
    return parseSingleStringProperty(parentElement, REST_SDK_MULE_METADATA_SCOPE);
  }

  /**
   * Unlike the string readers around it, mule-Content is read as a three-state Boolean.
   */
  public static Boolean parseMuleContent(DialectDomainElement parentElement) {
    return parseSingleBooleanOrNullProperty(parentElement, REST_SDK_MULE_CONTENT);
  }

  /**
   * Input and output schemas follow the same blank-means-null and base-path rules as
   * parseTypeSchema, only from different properties.
   */
  public static SchemeDescriptor parseInputTypeSchema(DialectDomainElement parentElement) {
    String inputSchemaPath = parseSingleStringProperty(parentElement, REST_SDK_INPUT_TYPE);
    return createSchemeDescriptorObject(parentElement, inputSchemaPath);
  }

  public static SchemeDescriptor parseOutputTypeSchema(DialectDomainElement parentElement) {
    String outputSchemaPath = parseSingleStringProperty(parentElement, REST_SDK_OUTPUT_TYPE);
    return createSchemeDescriptorObject(parentElement, outputSchemaPath);
  }

  /**
   * Reads the whole file and decodes it as UTF-8. A null path, or any IOException such as a
   * missing file, yields null instead of an exception; the read error is also logged as a warning.
   */
  public static String getSchemaContent(Path schemaPath) {
    if (schemaPath == null) {
      return null;
    }
    byte[] encoded;
    try {
      encoded = Files.readAllBytes(schemaPath);
    } catch (IOException e) {
      LOGGER.warn("Could not get file content with path + " + schemaPath.toAbsolutePath());
      return null;
    }
    return new String(encoded, StandardCharsets.UTF_8);
  }

  /**
   * The location annotation holds a file URI string, which Paths.get(URI) turns into a filesystem
   * path. An element without a location, or text that is not valid URI syntax, ends in a
   * RuntimeException.
   */
  private static Path getDescriptorPath(DialectDomainElement dialectDomainElement) {
    String uriLocation = dialectDomainElement.annotations().location()
        .orElseThrow(() -> new RuntimeException("Could not fetch location of the descriptor"));
    try {
      URI uri = new URI(uriLocation);
      return Paths.get(uri);
    } catch (URISyntaxException e) {
      throw new RuntimeException(String.format("Cannot create path from URI '%s'. This is a bug.", uriLocation), e);
    }
  }

  /**
   * Blank covers null, empty and whitespace-only text, so all three mean no schema. The base path
   * is looked up only after a schema path is found, so an element without a location annotation
   * does not fail here when it names no schema.
   */
  private static SchemeDescriptor createSchemeDescriptorObject(DialectDomainElement parentElement,
                                                               String schemaPath) {
    if (StringUtils.isBlank(schemaPath)) {
      return null;
    }
    return new SchemeDescriptor(getBasePath(parentElement), Paths.get(schemaPath), null);
  }

  /**
   * Parent of the descriptor file: for /work/api/descriptor.yaml it is /work/api, against which
   * relative schema paths are later read.
   */
  private static Path getBasePath(DialectDomainElement parentElement) {
    return getDescriptorPath(parentElement).getParent();
  }

  /**
   * An explicit location property takes precedence over the element's own source annotations. Only
   * its first value is used, and it must be a String that matches LOCATION_PATTERN, or the string
   * overload throws.
   */
  public static DescriptorElementLocation parseElementLocation(DialectDomainElement parameterDescriptor) {
    final List<Object> locations = parameterDescriptor.graph().scalarByProperty(REST_SDK_LOCATION);
    return locations.isEmpty()
        ? DescriptorElementLocation.fromAnnotations(parameterDescriptor.annotations())
        : parseElementLocation((String) locations.get(0));
  }

  /**
   * Group 1 is the source: an optional letters-only scheme, then a lazy match up to the colon
   * before the start position. Group 2 is line or line:column, and group 3 is the optional end,
   * set off by '-', ';' or whitespace. Because group 1 is lazy, file:/a/b.yaml:12:3-14:8 yields
   * source file:/a/b.yaml, start 12:3 and end 14:8.
   */
  private static final Pattern LOCATION_PATTERN =
      Pattern.compile("^((?:[a-z]+:)?.+?):(\\d+(?::\\d+)?)(?:[-;\\s](\\d+(?::\\d+)?))?$", Pattern.CASE_INSENSITIVE);


  public static DescriptorElementLocation parseElementLocation(String location) {
    final Matcher matcher = LOCATION_PATTERN.matcher(location);

    if (!matcher.find()) {
      throw new IllegalArgumentException(location);
    }

    final Position start = parsePosition(matcher.group(2));
    final String end = matcher.group(3);

    return new DescriptorElementLocation(
                                         matcher.group(1),
                                         start,
                                         end != null && !end.isEmpty() ? parsePosition(end) : start);
  }

  /**
   * The column defaults to 1 when only a line is given: "7" gives Position(7, 1) and "7:4" gives
   * Position(7, 4). The pattern guarantees digits, but a value beyond int range makes parseInt
   * throw NumberFormatException.
   */
  private static Position parsePosition(String positionText) {
    final String[] arr = positionText.split(":");
    return new Position(Integer.parseInt(arr[0]), arr.length > 1 ? Integer.parseInt(arr[1]) : 1);
  }

  public static Boolean parseRefined(DialectDomainElement element) {
    return parseSingleBooleanOrNullProperty(element, REST_SDK_REFINED);
  }

  /**
   * Creates a new parser on each call. When the valueProvider object property is absent, the
   * result is null and no parsing happens.
   */
  public static ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> parseValueProvider(DialectDomainElement parameterElement) {
    ValueProviderExpressionDescriptorParser valueProviderParser = new ValueProviderExpressionDescriptorParser();
    DialectDomainElement valueProvider = parseSingleObjectProperty(parameterElement, REST_SDK_PREFIX + "valueProvider");
    return valueProvider != null ? valueProviderParser.parse(valueProvider) : null;
  }

  /**
   * Only the first overrideResolver element is parsed and any further ones are ignored. When there
   * is none, the result is null.
   */
  public static OverrideResolverDescriptor parseOverrideResolver(DialectDomainElement element) {
    DescriptorOverrideResolverParser descriptorOverrideResolverParser = new DescriptorOverrideResolverParser();
    List<DialectDomainElement> overrideResolver = element.getObjectByProperty(REST_SDK_OVERRIDE_RESOLVER);
    return overrideResolver.isEmpty() ? null : descriptorOverrideResolverParser.parseOverrideResolver(overrideResolver.get(0));
  }

}
