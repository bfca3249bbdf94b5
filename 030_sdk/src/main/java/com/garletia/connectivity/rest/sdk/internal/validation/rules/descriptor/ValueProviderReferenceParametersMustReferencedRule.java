/*
 * Supplies the inherited must-be-referenced check with the connector's value provider references,
 * gathered through ValidationUtils, and with the value provider label. The comparison of used and
 * referenced parameters is left entirely to the superclass.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;

import java.util.List;

/**
 * A rule to check if in a value provider reference, all used parameters in the definition are referenced by parameters.
 */
public class ValueProviderReferenceParametersMustReferencedRule extends AbstractResolverReferenceParametersMustReferencedRule<ValueProviderDefinitionDescriptor> {

    /**
     * Passed to the superclass constructor.
     */
    private static final String RESOLVER_TYPE = "value provider";

    public ValueProviderReferenceParametersMustReferencedRule() {
        super(RESOLVER_TYPE);
    }

    @Override
    protected List<ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>> getResolverReferenceDescriptors(ConnectorDescriptor connector) {
        // The same reference list as the binding-existence rule, so both rules examine identical
        // references.
        return ValidationUtils.getValueProviderReferenceDescriptors(connector);
    }
}
