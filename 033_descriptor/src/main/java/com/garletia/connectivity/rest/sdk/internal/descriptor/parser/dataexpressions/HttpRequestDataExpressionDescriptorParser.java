/*
 * Turns a data expression's request element into an HttpRequestDataExpressionDescriptor. parse
 * reads path, method, output media type and location straight from the element. When a bindings
 * element is present, it also reads that element's URI parameter, query parameter and header lists
 * through the argument parser.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser.dataexpressions;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.REST_SDK_PREFIX;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseOutputMediaType;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.HttpMethodDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.common.ArgumentDescriptorParser;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds the HTTP request of a data expression (value provider, sample data, override resolver):
 * path, method, output media type and the arguments bound to its parameters.
 */
public class HttpRequestDataExpressionDescriptorParser {

  /**
   * Binding lists are keyed by these full property IRIs rather than by terms under
   * REST_SDK_PREFIX.
   */
  private static final String API_CONTRACT_URI_PARAMETER = "http://a.ml/vocabularies.rest.sdk/apiContract#uriParameter";
  private static final String API_CONTRACT_QUERY_PARAMETER = "http://a.ml/vocabularies.rest.sdk/apiContract#queryParameter";
  private static final String API_CONTRACT_HEADER = "http://a.ml/vocabularies.rest.sdk/apiContract#header";

  private final ArgumentDescriptorParser argumentParser = new ArgumentDescriptorParser();

  public HttpRequestDataExpressionDescriptor parse(DialectDomainElement element) {
    // Bindings are optional. Without a bindings element the descriptor gets null bindings, not a
    // binding object with empty lists, so readers must check for null.
    DialectDomainElement bindings = parseSingleObjectProperty(element, REST_SDK_PREFIX + "requestBindings");
    return HttpRequestDataExpressionDescriptor.builder()
        .path(parseSingleStringProperty(element, REST_SDK_PREFIX + "path"))
        .method(HttpMethodDescriptor.forName(parseSingleStringProperty(element, REST_SDK_PREFIX + "method")))
        .outputMediaType(parseOutputMediaType(element))
        .bindings(bindings == null ? null : HttpRequestDataExpressionBindingDescriptor.builder()
            .uriParameters(parseArguments(bindings.getObjectByProperty(API_CONTRACT_URI_PARAMETER)))
            .queryParameters(parseArguments(bindings.getObjectByProperty(API_CONTRACT_QUERY_PARAMETER)))
            .headers(parseArguments(bindings.getObjectByProperty(API_CONTRACT_HEADER)))
            .location(parseElementLocation(bindings))
            .build())
        .location(parseElementLocation(element))
        .build();
  }

  /**
   * Keeps element order; an empty list yields an empty list.
   */
  private List<ArgumentDescriptor> parseArguments(List<DialectDomainElement> elements) {
    return elements.stream().map(argumentParser::parse).collect(Collectors.toList());
  }
}
