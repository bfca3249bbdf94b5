/*
 * Describes an override for one named parameter: a resolver expression typed to value-provider
 * definitions, a metadata key descriptor and a location. All values are final and set only through
 * the public constructor.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.valueprovider.ValueProviderDefinitionDescriptor;

public class OverridesParameterDescriptor extends DescriptorElement {

    private final String paramName;
    private final ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProvider;
    private final MetadataKeyDescriptor metadataKey;

    /**
     * The value provider comes first and the name second, unlike the field order. Swapping them
     * would not compile, because the two types differ.
     */
    public OverridesParameterDescriptor(ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> valueProvider, String paramName, MetadataKeyDescriptor metadataKey, DescriptorElementLocation location) {
        super(location);
        this.valueProvider = valueProvider;
        this.paramName = paramName;
        this.metadataKey = metadataKey;
    }

    public String getParamName() {
        return paramName;
    }

    public ResolverExpressionDescriptor<ValueProviderDefinitionDescriptor> getValueProvider() {
        return valueProvider;
    }

    public MetadataKeyDescriptor getMetadataKey() {
        return metadataKey;
    }
}
