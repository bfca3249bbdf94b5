/*
 * Reads connector-wide settings from the descriptor's encoded dialect element. Each public method
 * passes one fixed property IRI to a DescriptorParserUtils helper and returns that helper's result
 * unchanged. The class holds no state, so its methods can be called in any order and on any
 * element. Six methods return the value as a String. parseSkipOutputTypeValidation uses the
 * boolean variant of the helper instead.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseSingleBooleanOrNullProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseSingleStringProperty;

import amf.client.model.domain.DialectDomainElement;

public class DescriptorEncodesParser {

  /**
   * Full property IRIs from the rest-sdk vocabulary. A term renamed in the dialect must be changed
   * here, because each parse method looks up exactly one of these strings.
   */
  private static final String SKIP_OUTPUT_TYPE_VALIDATION =
      "http://a.ml/vocabularies/rest-sdk#skipOutputTypeValidation";
  private static final String EXTENSION_XML = "http://a.ml/vocabularies/rest-sdk#extensionXml";
  private static final String CONNECTOR_CATEGORY =
      "http://a.ml/vocabularies/rest-sdk#connectorCategory";
  /**
   * The constant's name says custom package, but the term it reads is baseJavaPackage, and
   * parseJavaPackage looks up that term.
   */
  private static final String CUSTOM_JAVA_PACKAGE =
      "http://a.ml/vocabularies/rest-sdk#baseJavaPackage";
  private static final String DEFAULT_INPUT_MEDIA_TYPE =
      "http://a.ml/vocabularies/rest-sdk#defaultInputMediaType";
  private static final String DEFAULT_OUTPUT_MEDIA_TYPE =
      "http://a.ml/vocabularies/rest-sdk#defaultOutputMediaType";
  private static final String QUERY_PARAM_ARRAY_FORMAT =
      "http://a.ml/vocabularies/rest-sdk#queryParameterArrayFormat";

  public String parseJavaPackage(DialectDomainElement element) {
    return parseSingleStringProperty(element, CUSTOM_JAVA_PACKAGE);
  }

  public String parseConnectorCategory(DialectDomainElement element) {
    return parseSingleStringProperty(element, CONNECTOR_CATEGORY);
  }

  public String parseExtensionXml(DialectDomainElement element) {
    return parseSingleStringProperty(element, EXTENSION_XML);
  }

  public String parseDefaultInputMediaType(DialectDomainElement element) {
    return parseSingleStringProperty(element, DEFAULT_INPUT_MEDIA_TYPE);
  }

  public String parseDefaultOutputMediaType(DialectDomainElement element) {
    return parseSingleStringProperty(element, DEFAULT_OUTPUT_MEDIA_TYPE);
  }

  /**
   * This is the only method that returns a boxed Boolean rather than a String. It takes the value
   * as given by parseSingleBooleanOrNullProperty.
   */
  public Boolean parseSkipOutputTypeValidation(DialectDomainElement element) {
    return parseSingleBooleanOrNullProperty(element, SKIP_OUTPUT_TYPE_VALIDATION);
  }

  public String parseQueryParamArrayFormat(DialectDomainElement element) {
    return parseSingleStringProperty(element, QUERY_PARAM_ARRAY_FORMAT);
  }
}
