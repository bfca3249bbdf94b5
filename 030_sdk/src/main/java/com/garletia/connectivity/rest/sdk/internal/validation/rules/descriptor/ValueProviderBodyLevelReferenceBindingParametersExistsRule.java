/*
 * Connects the inherited reference-binding check to value providers referenced at body level. The
 * connector's body-level value provider references are fetched through ValidationUtils, and for
 * each one the request expression of its declared definition is handed back as the descriptor the
 * inherited logic inspects.
 */
package com.garletia.connectivity.rest.sdk.internal.validation.rules.descriptor;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.dataexpressions.HttpRequestDataExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverReferenceDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.validation.util.ValidationUtils;

import java.util.List;

/**
 * A rule to check if all parameters referenced in a value provider's {@link com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.BodyBindingsDescriptor} must exist in the value provider Request definition.
 */
public class ValueProviderBodyLevelReferenceBindingParametersExistsRule extends AbstractResolverReferenceBindingParametersExistsRule<ValueProviderDefinitionDescriptor> {

    /**
     * Label passed to the superclass constructor; the other value provider rules in this package
     * use the same text.
     */
    private static final String RESOLVER_TYPE = "value provider";

    public ValueProviderBodyLevelReferenceBindingParametersExistsRule() {
        super(RESOLVER_TYPE);
    }

    @Override
    protected List<ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor>> getResolverReferenceDescriptors(ConnectorDescriptor connector) {
        return ValidationUtils.getValueProviderBodyLevelReferenceDescriptors(connector);
    }

    @Override
    protected HttpRequestDataExpressionDescriptor getResolverDescriptor(ResolverReferenceDescriptor<ValueProviderDefinitionDescriptor> reference) {
        // Goes from the reference to its declaration and then to the definition, so the request
        // comes from the shared value provider definition rather than from the reference itself.
        return reference.getDeclaration().getDefinition().getRequest();
    }
}
