/*
 * Parses the on-error part of a response interceptor: a list of conditions plus an optional
 * default output. parse finds the on-error child and reads its condition children through the
 * shared condition parser. When a default child exists, it also parses that default's output child
 * through the shared output parser.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorCondition;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorOnErrorDescriptor;

import java.util.ArrayList;
import java.util.List;

public class DescriptorInterceptorOnErrorParser {
    private static final String AML_REST_SDK_INTERCEPTOR_ON_ERROR = "http://a.ml/vocabularies/rest-sdk#responseInterceptorOnError";
    private static final String AML_REST_SDK_INTERCEPTOR_CONDITIONS = "http://a.ml/vocabularies/rest-sdk#responseInterceptorConditions";
    private static final String AML_REST_SDK_INTERCEPTOR_DEFAULT = "http://a.ml/vocabularies/rest-sdk#responseInterceptorOnErrorDefault";
    /**
     * This is the same IRI as the condition output in DescriptorInterceptorConditionParser, here
     * read on the default node.
     */
    private static final String AML_REST_SDK_INTERCEPTOR_DEFAULT_OUTPUT = "http://a.ml/vocabularies/rest-sdk#responseInterceptorOutput";
    private static final DescriptorInterceptorOutputParser descriptorInterceptorOutputParser = new DescriptorInterceptorOutputParser();
    private static final DescriptorInterceptorConditionParser descriptorInterceptorConditionParser = new DescriptorInterceptorConditionParser();

    public InterceptorOnErrorDescriptor parse(DialectDomainElement dialectDomainElement) {
        DialectDomainElement onErrorNode = parseSingleObjectProperty(dialectDomainElement, AML_REST_SDK_INTERCEPTOR_ON_ERROR);
        // No on-error child means no descriptor at all, not an empty one.
        if (onErrorNode == null) return null;
        DialectDomainElement defaultNode = parseSingleObjectProperty(onErrorNode, AML_REST_SDK_INTERCEPTOR_DEFAULT);
        // Both branches parse the conditions the same way; only the second constructor argument
        // depends on the default child.
        if (defaultNode != null) {
            return new InterceptorOnErrorDescriptor(
                    parseConditions(
                            onErrorNode
                    ),
                    descriptorInterceptorOutputParser.parse(
                            parseSingleObjectProperty(
                                    defaultNode,
                                    AML_REST_SDK_INTERCEPTOR_DEFAULT_OUTPUT
                            )
                    )
            );
        }

        // Without a default child the default output is null, while the conditions list is still
        // built.
        return new InterceptorOnErrorDescriptor(parseConditions(onErrorNode), null);

    }

    private List<InterceptorCondition> parseConditions(DialectDomainElement dialectDomainElement) {
        // Guards against null input, although parse already returns before this point when the
        // on-error child is missing.
        if (dialectDomainElement == null) return null;

        List<DialectDomainElement> conditions = dialectDomainElement.getObjectByProperty(AML_REST_SDK_INTERCEPTOR_CONDITIONS);
        List<InterceptorCondition> result = new ArrayList<>();
        // Conditions keep the order of the list returned for the property, and an empty list
        // yields an empty result rather than null.
        for (DialectDomainElement condition : conditions) {
            result.add(descriptorInterceptorConditionParser.parse(condition));
        }

        return result;
    }
}
