/*
 * Converts a list of overrides-parameter elements into OverridesParameterDescriptors, one per
 * element and in the same order. Each parameter combines its name, an optional value provider, an
 * optional metadata key and the element's location. The value provider and metadata key are handed
 * to their own parsers only when present.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseApiContractParamName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MetadataKeyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.valueprovider.ValueProviderExpressionDescriptorParser;

import java.util.List;
import java.util.stream.Collectors;

public class DescriptorOverridesParameterParser {

  private static final String REST_SDK_METADATA_KEY = "http://a.ml/vocabularies/rest-sdk#metadataKey";

  /**
   * An empty input list gives an empty result. The list itself must not be null, since stream() is
   * called on it directly.
   */
  public List<OverridesParameterDescriptor> parseParameters(List<DialectDomainElement> parameterElements) {
    return parameterElements.stream().map(this::parseParameter).collect(Collectors.toList());
  }

  /**
   * These instance fields are declared after parseParameters, but as field initializers they are
   * set up when the object is constructed, before any method can run.
   */
  private final ValueProviderExpressionDescriptorParser valueProviderParser = new ValueProviderExpressionDescriptorParser();
  private final DescriptorMetadataKeyParser metadataKeyParser = new DescriptorMetadataKeyParser();


  private OverridesParameterDescriptor parseParameter(DialectDomainElement overridesParameterElement) {
    return new OverridesParameterDescriptor(getValueProvider(overridesParameterElement),
                                            parseApiContractParamName(overridesParameterElement),
                                            parseMetadataKey(overridesParameterElement),
                                            parseElementLocation(overridesParameterElement));
  }

  /**
   * When the parameter has no metadataKey child the descriptor receives null, so the metadata-key
   * parser is only ever given a non-null element.
   */
  private MetadataKeyDescriptor parseMetadataKey(DialectDomainElement overridesParameterElement) {
    DialectDomainElement metadataKey = parseSingleObjectProperty(overridesParameterElement, REST_SDK_METADATA_KEY);
    return metadataKey != null ? metadataKeyParser.parse(metadataKey) : null;
  }

  /**
   * The value provider follows the same optional pattern: if it is absent the result is null, and
   * if present it is parsed into a resolver expression.
   */
  private ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> getValueProvider(DialectDomainElement parameterElement) {
    DialectDomainElement valueProvider =
        parseSingleObjectProperty(parameterElement, "http://a.ml/vocabularies/rest-sdk#valueProvider");

    return valueProvider != null ? valueProviderParser.parse(valueProvider) : null;
  }
}
