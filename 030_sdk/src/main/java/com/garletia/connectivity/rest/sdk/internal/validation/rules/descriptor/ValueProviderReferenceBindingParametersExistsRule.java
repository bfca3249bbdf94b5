/*
 * Runs the inherited reference-binding check over every value provider reference the connector
 * collects through ValidationUtils. For each reference, the request expression of the referenced
 * declaration's definition is returned as the descriptor to inspect.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;

import java.util.List;

/**
 * A rule to check if all parameters referenced in a value provider's {@link BindingDescriptor} must exist in the value provider Request definition.
 */
public class ValueProviderReferenceBindingParametersExistsRule extends AbstractResolverReferenceBindingParametersExistsRule<ValueProviderDefinitionDescriptor> {

    /**
     * Same label as the body-level and inline value provider rules.
     */
    private static final String RESOLVER_TYPE = "value provider";

    public ValueProviderReferenceBindingParametersExistsRule() {
        super(RESOLVER_TYPE);
    }

    @Override
    protected List<ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>> getResolverReferenceDescriptors(ConnectorDescriptor connector) {
        // Uses the connector-wide reference list; the body-level variant draws from a separate
        // ValidationUtils list.
        return ValidationUtils.getValueProviderReferenceDescriptors(connector);
    }

    @Override
    protected HttpRequestDataExpressionDescriptor getResolverDescriptor(ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor> reference) {
        // Resolution goes through the declaration, so the binding is checked against the shared
        // definition's request.
        return reference.getDeclaration().getDefinition().getRequest();
    }
}
