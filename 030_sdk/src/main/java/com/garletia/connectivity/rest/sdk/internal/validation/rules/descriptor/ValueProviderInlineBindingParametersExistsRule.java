/*
 * Applies the inherited inline-binding check to value providers defined inline. The connector's
 * inline value provider definitions are collected through ValidationUtils, and each one's own
 * request expression is returned as the descriptor to inspect.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;

import java.util.List;

/**
 * A rule to check if all parameters referenced in parameter {@link com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ParameterBindingDescriptor} definition must exist in the inline value provider Request definition.
 */
public class ValueProviderInlineBindingParametersExistsRule extends AbstractResolverInlineBindingParametersExistsRule<ValueProviderDefinitionDescriptor> {

    private static final String RESOLVER_TYPE = "value provider";

    public ValueProviderInlineBindingParametersExistsRule() {
        super(RESOLVER_TYPE);
    }

    @Override
    protected List<ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor>> getResolverReferenceDescriptors(ConnectorDescriptor connector) {
        // The list holds definitions written inline, so no declaration lookup is needed when the
        // request is read.
        return ValidationUtils.getValueProviderInlineDescriptors(connector);
    }

    @Override
    protected HttpRequestDataExpressionDescriptor getResolverDescriptor(ResolverDefinitionDescriptor<ValueProviderDefinitionDescriptor> reference) {
        // The cast relies on each inline definition being a ValueProviderDefinitionDescriptor
        // instance; any other ResolverDefinitionDescriptor subtype would raise ClassCastException
        // here.
        return ((ValueProviderDefinitionDescriptor) reference).getRequest();
    }

}
