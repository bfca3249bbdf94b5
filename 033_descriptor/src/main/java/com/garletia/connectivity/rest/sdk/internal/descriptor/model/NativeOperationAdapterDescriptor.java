/*
 * Builds an operation adapter descriptor that carries only an operation id, fqn, location and
 * alias. Every other base field is left null except the parameters, which are set to an empty
 * list. The nested Builder overrides the four matching setters of the base builder so that each
 * one stores into this class's own fields, and build() reads only those four fields.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.Collections;

public class NativeOperationAdapterDescriptor extends OperationAdapterDescriptor {

    /**
     * Arguments go to the base constructor in its fixed positional order. The empty list sits in
     * the parameters slot, so getParameters() returns an empty list rather than null.
     */
    private NativeOperationAdapterDescriptor(String operationId, String fqn, DescriptorElementLocation location, String alias) {
        super(operationId,
                null,
                null,
                null,
                Collections.EMPTY_LIST,
                null,
                null,
                null,
                null,
                null,
                null,
                fqn,
                null,
                location,
                alias,
                null
        );
    }

    public static NativeOperationAdapterDescriptor.Builder builder() {
        return new NativeOperationAdapterDescriptor.Builder();
    }

    public static class Builder extends OperationAdapterDescriptor.Builder {

        private String operationId;
        private String fqn;
        private DescriptorElementLocation location;
        private String alias;

        /**
         * Private, so builder() is the only way to obtain one.
         */
        private Builder() {

        }

        @Override
        public Builder operationId(String operationId) {
            this.operationId = operationId;
            return this;
        }

        @Override
        public Builder fqn(String fqn) {
            this.fqn = fqn;
            return this;
        }

        @Override
        public Builder location(DescriptorElementLocation location) {
            this.location = location;
            return this;
        }

        @Override
        public Builder alias(String alias) {
            this.alias = alias;
            return this;
        }

        @Override
        public NativeOperationAdapterDescriptor build() {
            // Only values set through the four overridden setters reach the result; any other
            // base-builder setter writes to the base builder's own private fields, which this
            // build() does not read.
            return new NativeOperationAdapterDescriptor(this.operationId, this.fqn, location, alias);
        }
    }
}
