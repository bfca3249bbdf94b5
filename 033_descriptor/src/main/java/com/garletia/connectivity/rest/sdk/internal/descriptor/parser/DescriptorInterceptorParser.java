/*
 * Turns the response-interceptor part of a parsed endpoint into an InterceptorDescriptor. parse
 * looks up the endpoint's interceptor element, then reads that element's interceptor definition
 * twice: once for the error branch and once for the success branch. Each branch goes through its
 * own sub-parser, held in a static field that every instance of this class shares. An endpoint
 * with no interceptor yields null.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorOnErrorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorOnSuccessDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils;

public class DescriptorInterceptorParser {

  private static final String AML_REST_SDK_ENDPOINT = "http://a.ml/vocabularies/rest-sdk#responseInterceptor";
  private static final String AML_REST_SDK_ENDPOINT_RESPONSE = "http://a.ml/vocabularies/rest-sdk#responseInterceptorDefinition";

  private static final DescriptorInterceptorOnErrorParser descriptorInterceptorOnErrorParser = new DescriptorInterceptorOnErrorParser();
  private static final DescriptorInterceptorOnSuccessParser descriptorInterceptorOnSuccessParser = new DescriptorInterceptorOnSuccessParser();

  /**
   * Receives {@link DialectDomainElement} which is a parsed descriptor aml instance and builds an {@link InterceptorDescriptor}
   * from it
   *
   * @param endpointElement endpoint parsed aml {@link DialectDomainElement}
   * @return {@link InterceptorDescriptor} parsed from the aml
   */
  public InterceptorDescriptor parse(DialectDomainElement endpointElement) {
    // Only this outer interceptor element is tested for null. Whatever the later definition lookup
    // returns goes straight to the sub-parsers unchecked.
    DialectDomainElement interceptor = DescriptorParserUtils.parseSingleObjectProperty(endpointElement, AML_REST_SDK_ENDPOINT);

    if (interceptor == null) {
      return null;
    }

    // The recorded location comes from the endpoint element passed in, not from the interceptor
    // element found under it.
    return new InterceptorDescriptor(parseOnError(interceptor),
                                     parseOnSuccess(interceptor),
                                     parseElementLocation(endpointElement));
  }


  /**
   * Both branch methods look up the same definition element independently, so the two results
   * differ only in which parser handles that element.
   */
  private InterceptorOnErrorDescriptor parseOnError(DialectDomainElement dialectDomainElement) {
    return descriptorInterceptorOnErrorParser
        .parse(DescriptorParserUtils.parseSingleObjectProperty(dialectDomainElement, AML_REST_SDK_ENDPOINT_RESPONSE));
  }


  private InterceptorOnSuccessDescriptor parseOnSuccess(DialectDomainElement dialectDomainElement) {
    return descriptorInterceptorOnSuccessParser
        .parse(DescriptorParserUtils.parseSingleObjectProperty(dialectDomainElement, AML_REST_SDK_ENDPOINT_RESPONSE));
  }

}
