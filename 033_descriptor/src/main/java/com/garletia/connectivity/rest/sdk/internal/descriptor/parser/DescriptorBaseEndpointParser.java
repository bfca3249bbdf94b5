package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;

/**
 * Builds the base endpoint of an operation adapter or trigger: by operation id when one is given,
 * else by path and method, with the request overrides. A null element gives null.
 */
public class DescriptorBaseEndpointParser {

  private static final String AML_REST_SDK_BASE_ENDPOINT_ID = "http://a.ml/vocabularies/rest-sdk#operationId";

  private final DescriptorOperationIdBaseEndpointParser operationIdParser = new DescriptorOperationIdBaseEndpointParser();
  private final DescriptorMethodPathBaseEndpointParser methodPathParser = new DescriptorMethodPathBaseEndpointParser();
  private final DescriptorOverridesRequestParser overridesParser = new DescriptorOverridesRequestParser();

  public BaseEndpointDescriptor parseBaseEndpoint(DialectDomainElement element) {
    if (element == null) {
      return null;
    }
    BaseEndpointDescriptor baseEndpoint = parseSingleStringProperty(element, AML_REST_SDK_BASE_ENDPOINT_ID) != null
        ? operationIdParser.parse(element)
        : methodPathParser.parse(element);
    baseEndpoint.setOverrides(overridesParser.parseOverridesRequest(element));
    return baseEndpoint;
  }
}
