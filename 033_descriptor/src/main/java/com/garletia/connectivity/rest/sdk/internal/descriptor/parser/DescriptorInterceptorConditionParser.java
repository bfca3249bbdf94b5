/*
 * Turns one response interceptor condition node into an InterceptorCondition: the node's own
 * expression text plus an output parsed from its responseInterceptorOutput child.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorCondition;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;

public class DescriptorInterceptorConditionParser {
    private static final String AML_REST_SDK_INTERCEPTOR_CONDITION_OUTPUT = "http://a.ml/vocabularies/rest-sdk#responseInterceptorOutput";
    private static final DescriptorInterceptorOutputParser descriptorInterceptorOutputParser = new DescriptorInterceptorOutputParser();
    private static final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();


    public InterceptorCondition parse(DialectDomainElement dialectDomainElement) {
        // The node itself is treated as the expression element, and it must be non-null, because
        // the returned descriptor is dereferenced on the next line.
        WeaveExpressionDescriptor expressionDescriptor = expressionParser.parseWeaveExpression(dialectDomainElement);
        String expression = expressionDescriptor.getExpression();

        return new InterceptorCondition(
                expression,
                descriptorInterceptorOutputParser.parse(
                        parseSingleObjectProperty(
                                dialectDomainElement,
                                AML_REST_SDK_INTERCEPTOR_CONDITION_OUTPUT
                        )
                )

        );
    }

}
