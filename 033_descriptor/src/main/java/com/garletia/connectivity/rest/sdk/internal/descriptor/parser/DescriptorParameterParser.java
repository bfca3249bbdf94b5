/*
 * Converts parameter elements into ParameterDescriptor objects, one per element and in input
 * order. Each field is read from the same element, either through a DescriptorParserUtils helper
 * or through a rest-sdk property key declared here. An optional value provider child is delegated
 * to a ValueProviderExpressionDescriptorParser owned by this instance.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.valueprovider.ValueProviderExpressionDescriptorParser;

import java.util.List;
import java.util.stream.Collectors;

/** Descriptor parser for descriptor parameters. */
public class DescriptorParameterParser {

  /**
   * Created once in the constructor and reused for every parameter this instance parses.
   */
  private final ValueProviderExpressionDescriptorParser valueProviderParser;

  public DescriptorParameterParser() {
    this.valueProviderParser = new ValueProviderExpressionDescriptorParser();
  }

  /**
   * Declared after the constructor but static, so these keys are initialized before any instance
   * is built.
   */
  private static final String REST_SDK_ADDITIONAL = "http://a.ml/vocabularies/rest-sdk#additional";
  private static final String REST_SDK_DEFAULT_VALUE = "http://a.ml/vocabularies/rest-sdk#defaultValue";
  private static final String REST_SDK_PARAMETER_IDENTIFIER =
      "http://a.ml/vocabularies/rest-sdk#parameterIdentifierExtension";
  private static final String REST_SDK_PARAMETER_SUMMARY = "http://a.ml/vocabularies/rest-sdk#summary";

  /**
   * Maps each element through parseParameter and keeps the input order; an empty list gives an
   * empty list.
   */
  public List<ParameterDescriptor> parseParameters(List<DialectDomainElement> parameterElements) {
    return parameterElements.stream().map(this::parseParameter).collect(Collectors.toList());
  }

  private ParameterDescriptor parseParameter(DialectDomainElement parameterElement) {
    // The arguments are positional and must follow the ParameterDescriptor constructor's order.
    // The identifier, external name, description and default value are all Strings here, so
    // swapping two of them would still compile but store wrong values.
    return new ParameterDescriptor(
        parseParameterIdentifier(parameterElement),
        DescriptorParserUtils.parseDisplayName(parameterElement),
        getExternalName(parameterElement),
        getDescription(parameterElement),
        getIgnored(parameterElement),
        DescriptorParserUtils.parseMuleAlias(parameterElement),
        getValueProvider(parameterElement),
        DescriptorParserUtils.parseRequired(parameterElement),
        getDefaultValue(parameterElement),
        DescriptorParserUtils.parseParameterType(parameterElement),
        isAdditional(parameterElement),
        DescriptorParserUtils.parseElementLocation(parameterElement),
        getSummary(parameterElement));
  }

  /**
   * The identifier comes from the rest-sdk extension property and is separate from the external
   * name, which getExternalName takes from the apiContract parameter name.
   */
  private String parseParameterIdentifier(DialectDomainElement parameterElement) {
    return DescriptorParserUtils.parseSingleStringProperty(parameterElement, REST_SDK_PARAMETER_IDENTIFIER);
  }

  private String getDefaultValue(DialectDomainElement parameterElement) {
    return DescriptorParserUtils.parseSingleStringProperty(parameterElement, REST_SDK_DEFAULT_VALUE);
  }

  /**
   * Returns a primitive boolean, unlike getIgnored, which keeps the boxed Boolean from
   * parseIgnore.
   */
  private boolean isAdditional(DialectDomainElement parameterElement) {
    return DescriptorParserUtils.parseSingleBooleanProperty(parameterElement, REST_SDK_ADDITIONAL);
  }

  private Boolean getIgnored(DialectDomainElement parameterElement) {
    return DescriptorParserUtils.parseIgnore(parameterElement);
  }

  private String getExternalName(DialectDomainElement parameterElement) {
    return DescriptorParserUtils.parseApiContractParamName(parameterElement);
  }

  private String getDescription(DialectDomainElement parameterElement) {
    return DescriptorParserUtils.parseCoreDescription(parameterElement);
  }

  /**
   * Parses a value provider only when the element has a valueProvider child; otherwise the
   * descriptor receives null.
   */
  private ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> getValueProvider(
      DialectDomainElement parameterElement) {
    DialectDomainElement valueProvider =
        DescriptorParserUtils.parseSingleObjectProperty(parameterElement, "http://a.ml/vocabularies/rest-sdk#valueProvider");
    return valueProvider != null ? valueProviderParser.parse(valueProvider) : null;
  }

  /**
   * @return the summary for this parameter
   */
  private String getSummary(DialectDomainElement parameterElement) {
    // Reads the rest-sdk summary property, apart from the display name that parseDisplayName reads.
    return DescriptorParserUtils.parseSingleStringProperty(parameterElement, REST_SDK_PARAMETER_SUMMARY);
  }
}
