/*
 * Groups the override parameter lists for headers, query parameters and URI parameters with an
 * optional body override and a location. The three lists are final, while the body can be swapped
 * later through setBody. Instances come only from the Builder returned by builder(), because both
 * the constructor and the Builder's constructor are private. Each chained setter stores one value,
 * and build() hands them all to the constructor.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

import java.util.List;

public class OverridesRequestDescriptor extends DescriptorElement {

    private final List<OverridesParameterDescriptor> header;
    private final List<OverridesParameterDescriptor> queryParameter;
    private final List<OverridesParameterDescriptor> uriParameter;
    /**
     * Not final, unlike the three lists, because setBody replaces it after construction.
     */
    private OverridesBodyDescriptor body;

    /**
     * Private, so builder() is the only way in. The lists are kept by reference and may be null.
     */
    private OverridesRequestDescriptor(List<OverridesParameterDescriptor> header,
                                       List<OverridesParameterDescriptor> queryParameter,
                                       List<OverridesParameterDescriptor> uriParameter,
                                       OverridesBodyDescriptor body,
                                       DescriptorElementLocation location) {
        super(location);
        this.header = header;
        this.queryParameter = queryParameter;
        this.uriParameter = uriParameter;
        this.body = body;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<OverridesParameterDescriptor> getHeader() {
        return header;
    }

    public List<OverridesParameterDescriptor> getQueryParameter() {
        return queryParameter;
    }

    public List<OverridesParameterDescriptor> getUriParameter() {
        return uriParameter;
    }

    public OverridesBodyDescriptor getBody() {
        return body;
    }

    /**
     * Changes this instance in place, so every other holder of the same descriptor sees the new
     * body.
     */
    public void setBody(OverridesBodyDescriptor body) {
        this.body = body;
    }

    public static class Builder {

        private List<OverridesParameterDescriptor> header;
        private List<OverridesParameterDescriptor> queryParameter;
        private List<OverridesParameterDescriptor> uriParameter;
        private OverridesBodyDescriptor body;
        private DescriptorElementLocation location;

        /**
         * Private, so only builder() can create a Builder.
         */
        private Builder() {

        }

        public Builder header(List<OverridesParameterDescriptor> header) {
            this.header = header;
            return this;
        }

        public Builder queryParameter(List<OverridesParameterDescriptor> queryParameter) {
            this.queryParameter = queryParameter;
            return this;
        }

        public Builder uriParameter(List<OverridesParameterDescriptor> uriParameter) {
            this.uriParameter = uriParameter;
            return this;
        }

        public Builder body(OverridesBodyDescriptor body) {
            this.body = body;
            return this;
        }

        public Builder location(DescriptorElementLocation location) {
            this.location = location;
            return this;
        }

        /**
         * Any value left unset reaches the constructor as null.
         */
        public OverridesRequestDescriptor build() {
            return new OverridesRequestDescriptor(header, queryParameter, uriParameter, body, location);
        }
    }
}
