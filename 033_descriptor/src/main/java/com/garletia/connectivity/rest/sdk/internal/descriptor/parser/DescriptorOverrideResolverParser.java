/*
 * Builds an OverrideResolverDescriptor from a resolver element. It combines an optional HTTP
 * request, parsed by HttpRequestDataExpressionDescriptorParser, with a transformation script taken
 * from a weave expression element, plus the resolver element's location. A null resolver element
 * yields null.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverrideResolverDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.dataexpressions.HttpRequestDataExpressionDescriptorParser;

public class DescriptorOverrideResolverParser {

  private static final String REST_SDK_OVERRIDE_RESOLVER_REQUEST = "http://a.ml/vocabularies/rest-sdk#httpResolverRequest";
  private static final String REST_SDK_TRANSFORMATION = "http://a.ml/vocabularies/rest-sdk#httpResolverTransformation";

  private final HttpRequestDataExpressionDescriptorParser requestParser = new HttpRequestDataExpressionDescriptorParser();
  /**
   * The expression parser is static and shared by all instances, while the request parser is
   * created per instance.
   */
  private static final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();

  /**
   * Receives {@link DialectDomainElement} which is a parsed descriptor aml instance that represents an OverrideResolver and builds it
   * from it
   *
   * @param resolverElement body parsed aml {@link DialectDomainElement}
   * @return {@link OverrideResolverDescriptor} parsed from the aml
   */
  public OverrideResolverDescriptor parseOverrideResolver(DialectDomainElement resolverElement) {
    if (resolverElement == null) {
      return null;
    }

    // The request is parsed before the transformation script, following argument order; the two
    // read different child properties of the same element.
    return new OverrideResolverDescriptor(parseRequest(resolverElement), parseTransformationScript(resolverElement),
                                          parseElementLocation(resolverElement));
  }

  private String parseTransformationScript(DialectDomainElement resolverElement) {
    // Only the expression text is kept from the parsed weave expression; the
    // WeaveExpressionDescriptor itself is dropped once its expression string is read.
    DialectDomainElement itemsDescriptor = parseSingleObjectProperty(resolverElement, REST_SDK_TRANSFORMATION);
    WeaveExpressionDescriptor expressionDescriptor = expressionParser.parseWeaveExpression(itemsDescriptor);

    return expressionDescriptor.getExpression();
  }

  private HttpRequestDataExpressionDescriptor parseRequest(DialectDomainElement resolverElement) {
    DialectDomainElement request = parseSingleObjectProperty(resolverElement, REST_SDK_OVERRIDE_RESOLVER_REQUEST);

    // A resolver without a request child gets a null request rather than an error.
    return request != null ? requestParser.parse(request) : null;
  }

}
