/*
 * Builds an OverridesRequestDescriptor from the overrides child of an operation element, or
 * returns null when the operation has no such child. The header, query and URI parameter lists are
 * each fetched by turning a DescriptorParameterType into an apiContract property name, then handed
 * to the shared overrides parameter parser. The body child goes to the overrides body parser, and
 * the element location is attached last.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.google.common.collect.ImmutableMap;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorParameterType;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesRequestDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Parser for overrides requests. */
public class DescriptorOverridesRequestParser extends DescriptorRequestParser {

  /**
   * Maps each parameter type to the local name substituted into API_CONTRACT_PARAMETER_NAMES. Only
   * these three types have an entry, and they are the only ones getParametersByType is called
   * with.
   */
  private static final Map<DescriptorParameterType, String> AMF_PARAMETER_TYPE =
      ImmutableMap.<DescriptorParameterType, String>builder()
          .put(DescriptorParameterType.URI, "uriParameter")
          .put(DescriptorParameterType.QUERY, "queryString")
          .put(DescriptorParameterType.HEADER, "header")
          .build();

  private static final String REST_SDK_OVERRIDES = "http://a.ml/vocabularies/rest-sdk#overrides";
  private static final String REST_SDK_BODY = "http://a.ml/vocabularies/rest-sdk#body";

  /**
   * Format template whose %s is replaced by a value from AMF_PARAMETER_TYPE. For example, QUERY
   * becomes the apiContract property ending in #queryString, not #queryParameter.
   */
  private static final String API_CONTRACT_PARAMETER_NAMES =
      "http://a.ml/vocabularies.rest.sdk/apiContract#%s";

  private static final DescriptorOverridesParameterParser descriptorOverridesParameterParser =
      new DescriptorOverridesParameterParser();

  private static final DescriptorOverridesBodyParser descriptorOverridesBodyParser =
      new DescriptorOverridesBodyParser();

  public OverridesRequestDescriptor parseOverridesRequest(DialectDomainElement operationElement) {
    DialectDomainElement overridesElement = parseOverridesElement(operationElement);

    // With no overrides child, callers receive null rather than an empty descriptor, so they must
    // check for null before reading any list.
    if (overridesElement == null) {
      return null;
    }

    return OverridesRequestDescriptor.builder()
        .header(
            descriptorOverridesParameterParser.parseParameters(
                getParametersByType(overridesElement, DescriptorParameterType.HEADER)))
        .queryParameter(
            descriptorOverridesParameterParser.parseParameters(
                getParametersByType(overridesElement, DescriptorParameterType.QUERY)))
        .uriParameter(
            descriptorOverridesParameterParser.parseParameters(
                getParametersByType(overridesElement, DescriptorParameterType.URI)))
        .body(descriptorOverridesBodyParser.parseBody(getBody(overridesElement)))
        .location(DescriptorParserUtils.parseElementLocation(overridesElement))
        .build();
  }

  private List<DialectDomainElement> getParametersByType(
      DialectDomainElement overridesElement, DescriptorParameterType parameterType) {
    // For HEADER this looks up "header" and yields the apiContract property ending in #header.
    String amfParameterType =
        String.format(API_CONTRACT_PARAMETER_NAMES, AMF_PARAMETER_TYPE.get(parameterType));
    // Copies the returned elements into a new ArrayList, so the list handed to the parameter
    // parser is separate from the one the element returned.
    return new ArrayList<>(overridesElement.getObjectByProperty(amfParameterType));
  }

  /**
   * Receives the overrides element despite the parameter name. Whatever the helper returns,
   * including null, is passed straight to parseBody.
   */
  private DialectDomainElement getBody(DialectDomainElement expects) {
    return DescriptorParserUtils.parseSingleObjectProperty(expects, REST_SDK_BODY);
  }

  private DialectDomainElement parseOverridesElement(DialectDomainElement operationElement) {
    return DescriptorParserUtils.parseSingleObjectProperty(operationElement, REST_SDK_OVERRIDES);
  }
}
