/*
 * Parses the on-success part of a response interceptor into an InterceptorOnSuccessDescriptor that
 * holds its conditions, each parsed by a shared DescriptorInterceptorConditionParser. Unlike the
 * on-error form, it has no default output.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorCondition;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.InterceptorOnSuccessDescriptor;

import java.util.ArrayList;
import java.util.List;

public class DescriptorInterceptorOnSuccessParser {
    private static final String AML_REST_SDK_INTERCEPTOR_ON_SUCCESS = "http://a.ml/vocabularies/rest-sdk#responseInterceptorOnSuccess";
    private static final String AML_REST_SDK_INTERCEPTOR_CONDITIONS = "http://a.ml/vocabularies/rest-sdk#responseInterceptorConditions";
    private static final DescriptorInterceptorOutputParser descriptorInterceptorOutputParser = new DescriptorInterceptorOutputParser();
    private static final DescriptorInterceptorConditionParser descriptorInterceptorConditionParser = new DescriptorInterceptorConditionParser();

    public InterceptorOnSuccessDescriptor parse(DialectDomainElement dialectDomainElement) {

        DialectDomainElement onSuccessNode = parseSingleObjectProperty(dialectDomainElement, AML_REST_SDK_INTERCEPTOR_ON_SUCCESS);
        // A missing on-success child gives null, which also keeps parseConditions from receiving
        // null, since it has no guard of its own.
        if(onSuccessNode==null) return null;
        return new InterceptorOnSuccessDescriptor(parseConditions(onSuccessNode));
    }

    private List<InterceptorCondition> parseConditions(DialectDomainElement dialectDomainElement) {
        List<DialectDomainElement> conditions = dialectDomainElement.getObjectByProperty(AML_REST_SDK_INTERCEPTOR_CONDITIONS);
        List<InterceptorCondition> result = new ArrayList<>();
        // Conditions are parsed one by one in the order the property lists them; no conditions
        // give an empty list.
        for (DialectDomainElement condition : conditions) {
            result.add(descriptorInterceptorConditionParser.parse(condition));
        }

        return result;
    }
}
