package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationIdBaseEndpointDescriptor;

import javax.validation.constraints.NotNull;

/**
 * Builds a base endpoint reference that identifies its target by operation id alone.
 */
public class DescriptorOperationIdBaseEndpointParser {

  private static final String AML_REST_SDK_BASE_ENDPOINT_ID = "http://a.ml/vocabularies/rest-sdk#operationId";

  /**
   * Receives {@link DialectDomainElement} which is a parsed descriptor aml instance that represents an {@link OperationIdBaseEndpointDescriptor} and builds it
   * from it
   *
   * @param operationElement endpoint parsed aml {@link DialectDomainElement}
   * @return {@link OperationIdBaseEndpointDescriptor} parsed from the aml
   */
  public OperationIdBaseEndpointDescriptor parse(@NotNull DialectDomainElement operationElement) {
    String operationIdParsed = parseOperationId(operationElement);

    // A missing or empty operationId gives null, so an empty id never reaches a descriptor.
    // Callers must treat null as "no base endpoint of this kind".
    if (operationIdParsed == null || operationIdParsed.isEmpty()) {
      return null;
    }

    return new OperationIdBaseEndpointDescriptor(operationIdParsed, parseElementLocation(operationElement));
  }

  private String parseOperationId(@NotNull DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, AML_REST_SDK_BASE_ENDPOINT_ID);
  }
}
