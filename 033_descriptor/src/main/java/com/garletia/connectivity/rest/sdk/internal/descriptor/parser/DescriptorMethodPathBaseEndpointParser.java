/*
 * Builds a base-endpoint descriptor identified by an HTTP method and a path from a parsed element.
 * It returns null unless both values are present and non-empty.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.MethodPathBaseEndpointDescriptor;

import javax.validation.constraints.NotNull;

public class DescriptorMethodPathBaseEndpointParser {

  private static final String AML_REST_SDK_BASE_ENDPOINT_PATH = "http://a.ml/vocabularies/rest-sdk#path";
  private static final String AML_REST_SDK_BASE_ENDPOINT_METHOD = "http://a.ml/vocabularies/rest-sdk#method";

  /**
   * Receives {@link DialectDomainElement} which is a parsed descriptor aml instance that represents an {@link MethodPathBaseEndpointDescriptor} and builds it
   * from it
   *
   * @param operationElement endpoint parsed aml {@link DialectDomainElement}
   * @return {@link MethodPathBaseEndpointDescriptor} parsed from the aml
   */
  public MethodPathBaseEndpointDescriptor parse(@NotNull DialectDomainElement operationElement) {
    // The @NotNull annotation is not enforced by this code; the element is used directly in both
    // reads.
    String methodParsed = parseMethod(operationElement);
    String pathParsed = parsePath(operationElement);

    // Both values are required. For example, method "GET" with path "" yields null, and so does a
    // missing method with path "/users". A descriptor is built only when both strings are
    // non-empty.
    if (methodParsed == null || pathParsed == null || methodParsed.isEmpty() || pathParsed.isEmpty()) {
      return null;
    }

    // The constructor takes the path first and the method second, the reverse of the order in
    // which they were read above.
    return new MethodPathBaseEndpointDescriptor(pathParsed, methodParsed, parseElementLocation(operationElement));
  }

  private String parsePath(@NotNull DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, AML_REST_SDK_BASE_ENDPOINT_PATH);
  }

  private String parseMethod(@NotNull DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, AML_REST_SDK_BASE_ENDPOINT_METHOD);
  }
}
