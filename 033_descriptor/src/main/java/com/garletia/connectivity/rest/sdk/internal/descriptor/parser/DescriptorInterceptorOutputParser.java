/*
 * Builds an InterceptorOutput from four optional expression children of a node: reason phrase,
 * status code, headers and body. Each child is read through a shared DescriptorExpressionParser
 * and reduced to its expression text.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorOutput;

public class DescriptorInterceptorOutputParser {

    private static final String AML_REST_SDK_INTERCEPTOR_STATUS_CODE = "http://a.ml/vocabularies/rest-sdk#responseInterceptorOutputStatusCode";
    private static final String AML_REST_SDK_INTERCEPTOR_REASON_PHRASE = "http://a.ml/vocabularies/rest-sdk#responseInterceptorOutputReasonPhrase";
    private static final String AML_REST_SDK_INTERCEPTOR_HEADERS = "http://a.ml/vocabularies/rest-sdk#responseInterceptorOutputHeaders";
    private static final String AML_REST_SDK_INTERCEPTOR_BODY = "http://a.ml/vocabularies/rest-sdk#responseInterceptorOutputBody";
    private static final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();

    public InterceptorOutput parse(DialectDomainElement dialectDomainElement){
        // The arguments follow the constructor's parameter order, with the reason phrase before
        // the status code, which differs from the order of the IRI constants above.
        return new InterceptorOutput(
                parseExpressionDescriptor(dialectDomainElement, AML_REST_SDK_INTERCEPTOR_REASON_PHRASE),
                parseExpressionDescriptor(dialectDomainElement, AML_REST_SDK_INTERCEPTOR_STATUS_CODE),
                parseExpressionDescriptor(dialectDomainElement, AML_REST_SDK_INTERCEPTOR_HEADERS),
                parseExpressionDescriptor(dialectDomainElement, AML_REST_SDK_INTERCEPTOR_BODY)
        );
    }

    private String parseExpressionDescriptor(DialectDomainElement encodes,
                                                                 String property) {
        // This helper returns the plain expression string, not a descriptor.
        DialectDomainElement elementExpression = parseSingleObjectProperty(encodes, property);
        if (elementExpression != null) {
            // The text can still be null when the child exists but has no expression-value node,
            // since parseWeaveExpression then builds a descriptor with a null expression.
            return expressionParser.parseWeaveExpression(elementExpression).getExpression();
        }

        return null;
    }
}
