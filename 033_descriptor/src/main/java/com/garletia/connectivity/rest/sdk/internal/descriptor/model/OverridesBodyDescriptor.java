/*
 * Describes a body override as an optional resolver plus a list of field descriptors, with the
 * location kept by DescriptorElement. All three values are final after construction. They are
 * gathered either through the public constructor or through the Builder from builder(), whose
 * set-prefixed methods chain and whose build() passes the values on in order.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

public class OverridesBodyDescriptor extends DescriptorElement {

    private final OverrideResolverDescriptor overrideResolver;
    private final List<FieldDescriptor> fieldDescriptors;

    /**
     * Keeps the field list by reference, so later changes to the caller's list show through
     * getFieldDescriptors.
     */
    public OverridesBodyDescriptor(OverrideResolverDescriptor overrideResolver, List<FieldDescriptor> fieldDescriptors, DescriptorElementLocation location) {
        super(location);
        this.overrideResolver = overrideResolver;
        this.fieldDescriptors = fieldDescriptors;
    }

    public OverrideResolverDescriptor getOverrideResolver() {
        return overrideResolver;
    }

    public List<FieldDescriptor> getFieldDescriptors() {
        return fieldDescriptors;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private OverrideResolverDescriptor overrideResolver;
        private List<FieldDescriptor> fieldDescriptors;
        private DescriptorElementLocation location;

        public Builder setOverrideResolver(OverrideResolverDescriptor overrideResolver) {
            this.overrideResolver = overrideResolver;
            return this;
        }

        public Builder setFieldDescriptors(List<FieldDescriptor> fieldDescriptors) {
            this.fieldDescriptors = fieldDescriptors;
            return this;
        }

        public Builder setLocation(DescriptorElementLocation location) {
            this.location = location;
            return this;
        }

        /**
         * Unset values reach the constructor as null; a null field list is stored as null, not
         * replaced by an empty list.
         */
        public OverridesBodyDescriptor build() {
            return new OverridesBodyDescriptor(overrideResolver, fieldDescriptors, location);
        }
    }
}
